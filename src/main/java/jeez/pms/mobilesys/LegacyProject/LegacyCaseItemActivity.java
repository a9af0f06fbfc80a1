package jeez.pms.mobilesys.LegacyProject;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.LegacyItembean;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.ListPickerActivity;

/** Construction-item picker of the legacy-problem bill: GetLegacyItem; returns the item as "Item". */
public class LegacyCaseItemActivity extends ListPickerActivity<LegacyItembean> {

    /** the reply: a list of items */
    static class Items {
        private List<LegacyItembean> List;
    }

    @Override
    protected String title() {
        return "施工项目";
    }

    @Override
    protected List<LegacyItembean> load() throws Exception {
        String xml = invoke("GetLegacyItem", userParams());
        Items items = xml.length() == 0 ? null : XmlHelper.read(xml, Items.class);
        return items == null || items.List == null ? new ArrayList<LegacyItembean>() : items.List;
    }

    @Override
    protected String label(LegacyItembean item) {
        return item.getName();
    }

    @Override
    protected void onPicked(LegacyItembean item) {
        Intent intent = new Intent();
        intent.putExtra("Item", item);
        setResult(1, intent); // LegacyProjectActivity reads its pickers' answers only when the code is not RESULT_OK
        finish();
    }
}
