/*
 * Lists the project codes returned by GetProgramCode and returns the picked one. load parses the
 * reply, label shows the code and name, and onPicked sets result 3.
 */
package jeez.pms.mobilesys.journal;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.ProgramCode;
import jeez.pms.bean.ProgramCodes;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.ListPickerActivity;

/** Project-code picker of the journal: GetProgramCode; returns result 3 with "programcode". */
public class ProgramCodeActivity extends ListPickerActivity<ProgramCode> {

    @Override
    protected String title() {
        return "选择项目";
    }

    @Override
    protected List<ProgramCode> load() throws Exception {
        String xml = invoke("GetProgramCode", userParams());
        // An empty reply or a missing list gives an empty picker rather than null.
        ProgramCodes codes = xml.length() == 0 ? null : XmlHelper.deProgramCodeSerialize(xml);
        return codes == null || codes.getList() == null ? new ArrayList<ProgramCode>() : codes.getList();
    }

    @Override
    protected String label(ProgramCode item) {
        // The code comes first, then the name, separated by two spaces.
        return item.getProgramcode() + "  " + item.getProgramname();
    }

    @Override
    protected void onPicked(ProgramCode item) {
        Intent intent = new Intent();
        intent.putExtra("programcode", item);
        setResult(3, intent);
        finish();
    }
}
