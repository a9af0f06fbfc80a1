/*
 * Lists the buildings of the community given in the "CommunityID" extra, fetched with
 * GetBuildingsSearch, and returns the one picked. load sends the user parameters plus the
 * community, the organization and an empty search string. onPicked hands the Building back.
 */
package jeez.pms.mobilesys.expressdelivery;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Building;
import jeez.pms.bean.Buildings;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.ListPickerActivity;

/** Building picker of a community (express delivery): GetBuildingsSearch; returns result 2 with "Building". */
public class SellectBuildingActivity extends ListPickerActivity<Building> {

    @Override
    protected String title() {
        return "选择楼栋";
    }

    @Override
    protected List<Building> load() throws Exception {
        HashMap<String, Object> params = userParams();
        params.put("CommunityID", getIntent().getIntExtra("CommunityID", 0));
        // The organization comes from the "OrgID" extra but is sent as OrganizationID; a missing
        // extra sends 0.
        params.put("OrganizationID", getIntent().getIntExtra("OrgID", 0));
        params.put("Search", "");
        String xml = invoke("GetBuildingsSearch", params);
        Buildings data = xml.length() == 0 ? null : XmlHelper.deRoomCustmerCommunitySerialize(xml);
        // An empty reply or a missing list gives an empty list rather than null.
        return data == null || data.getList() == null ? new ArrayList<Building>() : data.getList();
    }

    @Override
    protected String label(Building item) {
        return item.getName();
    }

    @Override
    protected void onPicked(Building item) {
        Intent intent = new Intent();
        intent.putExtra("Building", item);
        setResult(2, intent);
        finish();
    }
}
