/*
 * Builds address-book rows from mixed names, sorts them with PinyinComparator, and checks both the
 * resulting order and the letter given to a name that has no Latin first letter.
 */
package jeez.pms.mobilesys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeez.pms.bean.SortModel;

/** The address-book order: names become pinyin letters the way the screens do it, "#" last. */
@RunWith(RobolectricTestRunner.class)
public class PinyinSortTest {

    /**
     * The sort letter is the upper-cased first pinyin character when it falls in A to Z, otherwise
     * "#". An empty pinyin gives "", which fails the pattern and so also gets "#". "123" gives
     * "1", which fails it the same way.
     */
    private static SortModel row(String name) {
        SortModel m = new SortModel();
        m.setName(name);
        String pinyin = CharacterParser.getInstance().getSelling(name);
        m.setPinyin(pinyin);
        String first = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";
        m.setSortLetters(first.matches("[A-Z]") ? first : "#");
        return m;
    }

    @Test
    public void chineseNamesSortByTheirPinyin() {
        assertEquals("zhangsan", CharacterParser.getInstance().getSelling("张三"));

        List<SortModel> rows = new ArrayList<SortModel>();
        rows.add(row("张三"));
        rows.add(row("123"));
        rows.add(row("李四"));
        rows.add(row("Alice"));
        rows.add(row("刘洋"));
        Collections.sort(rows, new PinyinComparator());

        List<String> names = new ArrayList<String>();
        for (SortModel m : rows) {
            names.add(m.getName());
        }
        // "123" is expected after every lettered row.
        assertEquals("[Alice, 李四, 刘洋, 张三, 123]", names.toString());
        assertEquals("#", rows.get(4).getSortLetters());
    }
}
