/*
 * Builds the vehicle list by calling GetOACar repeatedly, each time passing the smallest vehicle
 * ID seen so far as Value, then hands the picked vehicle back to the caller.
 */
package jeez.pms.mobilesys;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeez.pms.bean.CarLicense;
import jeez.pms.bean.CarLicenses;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckUtil;

/** Vehicle picker of the vehicle request: GetOACar page by page; returns result 1 with "carlisence". */
public class CarLinsenceSelectActivity extends ListPickerActivity<CarLicense> {

    @Override
    protected String title() {
        return "选择车辆";
    }

    @Override
    protected List<CarLicense> load() throws Exception {
        List<CarLicense> all = new ArrayList<CarLicense>();
        // Holds the IDs already taken, so a page that only repeats known vehicles adds nothing and
        // ends the loop.
        Set<Integer> seen = new HashSet<Integer>();
        int value = 0;
        // At most 100 calls; the loop also stops on an empty answer, a missing list or a page with
        // no new ID.
        for (int page = 0; page < 100; page++) {
            HashMap<String, Object> params = userParams();
            params.put("Value", value);
            String xml = invoke("GetOACar", params);
            CarLicenses got = xml.length() == 0 ? null : UndertakeCheckUtil.deCarLicensesSerialize(xml);
            if (got == null || got.getLists() == null) break;
            boolean added = false;
            for (CarLicense c : got.getLists()) {
                if (!seen.add(c.getID())) continue;
                all.add(c);
                added = true;
                // Value tracks the lowest ID, so a first page of IDs 30, 25 and 28 sends 25 on the
                // next call.
                if (value == 0 || c.getID() < value) value = c.getID();
            }
            if (!added) break;
        }
        return all;
    }

    @Override
    protected String label(CarLicense item) {
        // The driver, when set, follows the name after two spaces.
        return item.getName() + (item.getDriver() == null ? "" : "  " + item.getDriver());
    }

    @Override
    protected void onPicked(CarLicense item) {
        Intent intent = new Intent();
        intent.putExtra("carlisence", item);
        setResult(1, intent);
        finish();
    }
}
