package jeez.pms.mobilesys.LegacyProject;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.LegacyAreabean;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.ListPickerActivity;

/** Public-area picker of the legacy-problem bill: GetLegacyArea; returns the area as "Area". */
public class LegacyCaseAreaActivity extends ListPickerActivity<LegacyAreabean> {

    /** the reply: a list of areas */
    static class Areas {
        private List<LegacyAreabean> List;
    }

    @Override
    protected String title() {
        String param = getIntent().getStringExtra("param");
        return TextUtils.isEmpty(param) ? "公共区域" : param;
    }

    @Override
    protected List<LegacyAreabean> load() throws Exception {
        HashMap<String, Object> params = userParams();
        String xml = invoke("GetLegacyArea", params);
        Areas areas = xml.length() == 0 ? null : XmlHelper.read(xml, Areas.class);
        return areas == null || areas.List == null ? new ArrayList<LegacyAreabean>() : areas.List;
    }

    @Override
    protected String label(LegacyAreabean item) {
        return item.getName();
    }

    @Override
    protected void onPicked(LegacyAreabean item) {
        Intent intent = new Intent();
        intent.putExtra("Area", item);
        setResult(1, intent); // LegacyProjectActivity reads its pickers' answers only when the code is not RESULT_OK
        finish();
    }
}
