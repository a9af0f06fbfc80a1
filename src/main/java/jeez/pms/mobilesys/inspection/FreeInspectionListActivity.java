/*
 * Lists the free-inspection points stored on the phone. load reads them from FreeInspectionDb, and
 * label shows the point name with its equipment or area beneath it. A tap shows the point's
 * details in a dialog instead of returning the point.
 */
package jeez.pms.mobilesys.inspection;

import android.app.AlertDialog;
import android.text.TextUtils;

import java.util.List;

import jeez.pms.bean.InspectionPointFree;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.FreeInspectionDb;
import jeez.pms.mobilesys.ListPickerActivity;

/** The free-inspection points downloaded to the phone (FreeInspectionDb); a tap shows where a point is. */
public class FreeInspectionListActivity extends ListPickerActivity<InspectionPointFree> {

    @Override
    protected String title() {
        return "自由巡检点";
    }

    @Override
    protected List<InspectionPointFree> load() {
        List<InspectionPointFree> list = new FreeInspectionDb().query();
        // Closed right after the query, once the points are already in the list.
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }

    @Override
    protected String label(InspectionPointFree item) {
        // The equipment name wins over the area name, e.g. empty equipment and area "B1" give
        // "name\nB1", and both empty give just the name.
        String place = !TextUtils.isEmpty(item.getEquipName()) ? item.getEquipName() : item.getAreaName();
        return item.getPointName() + (TextUtils.isEmpty(place) ? "" : "\n" + place);
    }

    @Override
    protected void onPicked(InspectionPointFree item) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(item.getPointAddress())) sb.append("地址：").append(item.getPointAddress()).append('\n');
        if (!TextUtils.isEmpty(item.getHouse())) sb.append("房间：").append(item.getHouse()).append('\n');
        if (!TextUtils.isEmpty(item.getEquipName())) sb.append("设备：").append(item.getEquipName()).append('\n');
        if (!TextUtils.isEmpty(item.getAreaName())) sb.append("区域：").append(item.getAreaName());
        // Only filled fields appear; trim removes the trailing line break when the area is empty.
        new AlertDialog.Builder(cxt).setTitle(item.getPointName()).setMessage(sb.toString().trim())
                .setPositiveButton("确定", null).show();
    }
}
