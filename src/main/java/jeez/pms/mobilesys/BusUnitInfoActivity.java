/*
 * Shows one address-book unit, passed as a serialized SortModel, as rows of the shared detail
 * screen, and adds call and SMS buttons when the unit has a number.
 */
package jeez.pms.mobilesys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import jeez.pms.bean.SortModel;

/** A business unit of the address book (extra "sortmodel"): its details, call and SMS. */
public class BusUnitInfoActivity extends DetailRowsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titlestring.setText("单位详情");
        SortModel unit = (SortModel) getIntent().getSerializableExtra("sortmodel");
        // Without the extra the screen keeps only its title and a toast; no rows or buttons are
        // added.
        if (unit == null) {
            alert("没有单位信息");
            return;
        }
        addRow("名称", unit.getName());
        addRow("编号", unit.getNumber());
        addRow("联系人", unit.getContactperson());
        addRow("电话", unit.getPhone());
        addRow("手机", unit.getMobilephone());
        addRow("邮箱", unit.getEmail());
        addRow("地址", unit.getAddress());
        // The mobile number wins over the desk phone, and both buttons use the same number.
        final String phone = !TextUtils.isEmpty(unit.getMobilephone()) ? unit.getMobilephone() : unit.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            addButton("打电话", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                }
            });
            addButton("发短信", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
                }
            });
        }
    }
}
