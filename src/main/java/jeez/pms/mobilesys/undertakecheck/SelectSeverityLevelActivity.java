/*
 * Shows severity levels for a single choice. load takes the levels stored for the current user. If
 * there are none, it fetches them with GetSeverityLevel, stores them for that user and returns the
 * fetched list. One tap returns the chosen level and closes the screen.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.SeverityLevel;
import jeez.pms.bean.SeverityLevels;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.UndertakeBaseDataDb;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.ListPickerActivity;

/**
 * Severity levels (stored ones, else GetSeverityLevel, then stored); returns result 2 with
 * "SeverityLevel" and the "groupPosition"/"childPosition" it was given.
 */
public class SelectSeverityLevelActivity extends ListPickerActivity<SeverityLevel> {

    @Override
    protected String title() {
        return "严重级别";
    }

    @Override
    protected List<SeverityLevel> load() throws Exception {
        int userID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
        List<SeverityLevel> list = new UndertakeBaseDataDb().querySeverityLevel(userID);
        // The database is closed before the network call.
        DatabaseManager.getInstance().closeDatabase();
        if (list != null && !list.isEmpty()) return list;
        String xml = invoke("GetSeverityLevel", userParams());
        // An empty reply or an empty list yields an empty list, and nothing is stored.
        SeverityLevels levels = xml.length() == 0 ? null : XmlHelper.deSeverityLevelsSerialize(xml);
        if (levels == null || levels.getList() == null) return new ArrayList<SeverityLevel>();
        new UndertakeBaseDataDb().addSeverityLevel(levels.getList(), userID); // the check items show a level by its stored name
        DatabaseManager.getInstance().closeDatabase();
        return levels.getList();
    }

    @Override
    protected String label(SeverityLevel item) {
        // A level "A" with 3 response days shows as "A（3天）". Zero or negative days show the name
        // alone.
        return item.getName() + (item.getResponseDays() > 0 ? "（" + item.getResponseDays() + "天）" : "");
    }

    @Override
    protected void onPicked(SeverityLevel item) {
        // No confirm step is needed, since the first tap answers and finishes.
        Intent data = new Intent();
        data.putExtra("SeverityLevel", item);
        data.putExtra("groupPosition", getIntent().getIntExtra("groupPosition", 0));
        data.putExtra("childPosition", getIntent().getIntExtra("childPosition", 0));
        setResult(2, data);
        finish();
    }
}
