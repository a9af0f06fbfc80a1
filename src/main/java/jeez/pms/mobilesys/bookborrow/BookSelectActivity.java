/*
 * Shows the books returned by the GetOABook service as a picker and hands the chosen one back to
 * the screen that opened it. load builds the rows, label names each one, and onPicked returns the
 * choice and closes.
 */
package jeez.pms.mobilesys.bookborrow;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Book;
import jeez.pms.bean.Books;
import jeez.pms.bean.SourceData;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.ListPickerActivity;

/** Book picker of the book borrowing: GetOABook; returns the book as "sourcedata". */
public class BookSelectActivity extends ListPickerActivity<SourceData> {

    @Override
    protected String title() {
        return "选择物品";
    }

    @Override
    protected List<SourceData> load() throws Exception {
        List<SourceData> list = new ArrayList<SourceData>();
        String xml = invoke("GetOABook", userParams());
        // An empty reply skips parsing, books stays null, and the picker gets an empty list.
        Books books = xml.length() == 0 ? null : XmlHelper.deBooksSerialize(xml);
        if (books != null && books.getList() != null) {
            // Each Book is copied into a SourceData, the type that is put under "sourcedata" on
            // return.
            for (Book book : books.getList()) list.add(copy(book, SourceData.class));
        }
        return list;
    }

    @Override
    protected String label(SourceData item) {
        return item.getName();
    }

    @Override
    protected void onPicked(SourceData item) {
        Intent intent = new Intent();
        intent.putExtra("sourcedata", item);
        // Answers with result code 1, then closes the picker.
        setResult(1, intent);
        finish();
    }
}
