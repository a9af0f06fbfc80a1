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
 * Severity levels (stored ones, else GetSeverityLevel); returns result 2 with "SeverityLevel" and
 * the "groupPosition"/"childPosition" it was given.
 */
public class SelectSeverityLevelActivity extends ListPickerActivity<SeverityLevel> {

    @Override
    protected String title() {
        return "严重级别";
    }

    @Override
    protected List<SeverityLevel> load() throws Exception {
        List<SeverityLevel> list = new UndertakeBaseDataDb().querySeverityLevel(CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
        DatabaseManager.getInstance().closeDatabase();
        if (list != null && !list.isEmpty()) return list;
        String xml = invoke("GetSeverityLevel", userParams());
        SeverityLevels levels = xml.length() == 0 ? null : XmlHelper.deSeverityLevelsSerialize(xml);
        return levels == null || levels.getList() == null ? new ArrayList<SeverityLevel>() : levels.getList();
    }

    @Override
    protected String label(SeverityLevel item) {
        return item.getName() + (item.getResponseDays() > 0 ? "（" + item.getResponseDays() + "天）" : "");
    }

    @Override
    protected void onPicked(SeverityLevel item) {
        Intent data = new Intent();
        data.putExtra("SeverityLevel", item);
        data.putExtra("groupPosition", getIntent().getIntExtra("groupPosition", 0));
        data.putExtra("childPosition", getIntent().getIntExtra("childPosition", 0));
        setResult(2, data);
        finish();
    }
}
