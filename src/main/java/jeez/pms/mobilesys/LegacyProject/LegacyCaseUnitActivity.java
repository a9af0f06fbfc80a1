/*
 * Lists the construction units that GetConstructUnit returns for the logged-in user and hands the
 * tapped one back under "Unit". ListPickerActivity does the background load, the search filter and
 * the error alert; this class supplies only the call, the parse and the row text.
 */
package jeez.pms.mobilesys.LegacyProject;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.LegacyConstructUnitbean;
import jeez.pms.bean.LegacyConstructUnitsbean;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.ListPickerActivity;

/** Construction-unit picker of the legacy-problem bill: GetConstructUnit; returns "Unit". */
public class LegacyCaseUnitActivity extends ListPickerActivity<LegacyConstructUnitbean> {

    @Override
    protected String title() {
        return "施工单位";
    }

    @Override
    protected List<LegacyConstructUnitbean> load() throws Exception {
        String xml = invoke("GetConstructUnit", userParams());
        // invoke turns an empty reply or anyType{} into "", so parsing is skipped. A missing list
        // also yields an empty list, which shows 没有数据 instead of failing.
        LegacyConstructUnitsbean units = xml.length() == 0 ? null : XmlHelper.deSerializeLegacyConstructUnits(xml);
        return units == null || units.getList() == null ? new ArrayList<LegacyConstructUnitbean>() : units.getList();
    }

    @Override
    protected String label(LegacyConstructUnitbean item) {
        return item.getName();
    }

    @Override
    protected void onPicked(LegacyConstructUnitbean item) {
        Intent intent = new Intent();
        intent.putExtra("Unit", item);
        setResult(1, intent); // LegacyProjectActivity reads its pickers' answers only when the code is not RESULT_OK
        finish();
    }
}
