/*
 * Lists licences for the user to pick one: load calls the GetCertificationInfo service and turns
 * each parsed licence into a SourceData, and onPicked hands the tapped item back with result code
 * 1 before closing.
 */
package jeez.pms.mobilesys.licenseborrow;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.License;
import jeez.pms.bean.Licenses;
import jeez.pms.bean.SourceData;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.ListPickerActivity;

/** Licence picker of the licence borrowing: GetCertificationInfo; returns "sourcedata" (name, id, type). */
public class LicenseSelectActivity extends ListPickerActivity<SourceData> {

    @Override
    protected String title() {
        String param = getIntent().getStringExtra("param");
        // A caller can set the title through the "param" extra; without it a fixed title is used.
        return TextUtils.isEmpty(param) ? "选择证照" : param;
    }

    @Override
    protected List<SourceData> load() throws Exception {
        List<SourceData> list = new ArrayList<SourceData>();
        String xml = invoke("GetCertificationInfo", userParams());
        // An empty reply gives an empty list without being parsed.
        Licenses licenses = xml.length() == 0 ? null : XmlHelper.deLicensesSerialize(xml);
        if (licenses != null && licenses.getList() != null) {
            for (License license : licenses.getList()) list.add(copy(license, SourceData.class));
        }
        return list;
    }

    @Override
    protected String label(SourceData item) {
        return item.getType() == null ? item.getName() : item.getName() + "  " + item.getType();
    }

    @Override
    protected void onPicked(SourceData item) {
        Intent intent = new Intent();
        intent.putExtra("sourcedata", item);
        setResult(1, intent);
        finish();
    }
}
