/*
 * Fills the list picker through its hooks: title() names the screen, load() fetches and parses the
 * numbers, and label() shows each one. The confirm button is turned into a bind button, and
 * onActivityResult handles what it returns.
 */
package jeez.pms.mobilesys.Payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.MerchantNoBean;
import jeez.pms.bean.MerchantNoLists;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.ListPickerActivity;

/**
 * The merchant numbers bound for collection (GetBindKFTMerchant). "绑定" opens the binding screen;
 * after a new binding the list reloads and this screen answers result 2 so the caller reloads too.
 */
public class MerchantNumberListActivity extends ListPickerActivity<MerchantNoBean> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_confirm.setText("绑定");
        tv_confirm.setVisibility(View.VISIBLE);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 is what onActivityResult matches, so the two must stay equal.
                startActivityForResult(new Intent(cxt, BoundMerchantNumberActivity.class), 2);
            }
        });
    }

    @Override
    protected String title() {
        return "商户号";
    }

    @Override
    protected List<MerchantNoBean> load() throws Exception {
        String xml = invoke("GetBindKFTMerchant", userParams());
        // An empty reply is never parsed. It, a null parse and a null inner list all give an empty
        // list, so the picker never gets null.
        MerchantNoLists lists = xml.length() == 0 ? null : XmlHelper.deEquipmentMerchantNoListsSerialize(xml);
        return lists == null || lists.getMerchantNo() == null ? new ArrayList<MerchantNoBean>() : lists.getMerchantNo();
    }

    @Override
    protected String label(MerchantNoBean item) {
        return item.getMerchantNo();
    }

    /**
     * Picking a number does nothing, so the list is for display only.
     */
    @Override
    protected void onPicked(MerchantNoBean item) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 2, so a cancelled or failed bind leaves the list and this screen's
        // result unchanged.
        if (requestCode == 2 && resultCode == 2) {
            setResult(2);
            reload();
        }
    }
}
