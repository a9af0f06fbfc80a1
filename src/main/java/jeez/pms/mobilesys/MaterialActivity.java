/*
 * A multi-select material picker. load fetches Config.GETMATERIALBYPAGE page after page, keeps
 * each MaterialID once, and hands the collected list to the base class for display and filtering.
 * Each tap toggles a material in picked. Because show() re-ticks rows through isChecked, ticks
 * survive changes to the search text. "确定" returns the picked list only when it is not empty.
 */
package jeez.pms.mobilesys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeez.pms.bean.Material;
import jeez.pms.bean.Materials;
import jeez.pms.common.Config;
import jeez.pms.common.XmlHelper;

/**
 * Material picker (device repair, dispatch, material bill): Config.GETMATERIALBYPAGE page by page,
 * several can be ticked; "确定" returns them as "material" (ArrayList of Material).
 */
public class MaterialActivity extends ListPickerActivity<Material> {
    /**
     * Holds the ticked materials in tap order. It is kept apart from the shown list, so filtering
     * never drops a pick.
     */
    private final List<Material> picked = new ArrayList<Material>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listView is found in super.onCreate, so the choice mode can only be set after that call.
        // It is still set before the background load fills the list.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        tv_confirm.setText("确定");
        tv_confirm.setVisibility(View.VISIBLE);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection returns nothing and keeps the screen open.
                if (picked.isEmpty()) {
                    alert("请选择物料");
                    return;
                }
                Intent intent = new Intent();
                // The picks go into a new ArrayList, so the caller receives a Serializable list
                // that later toggles cannot change.
                intent.putExtra("material", new ArrayList<Material>(picked));
                setResult(1, intent);
                finish();
            }
        });
    }

    @Override
    protected String title() {
        return "选择物料";
    }

    @Override
    protected List<Material> load() throws Exception {
        List<Material> all = new ArrayList<Material>();
        Set<Integer> seen = new HashSet<Integer>();
        // The next page is requested with the largest MaterialID seen so far. For example, if the
        // first page has ids 3, 7 and 5, the second call sends Value 7.
        int value = 0;
        // This caps the load at 100 requests, even if the service keeps returning new ids.
        for (int page = 0; page < 100; page++) {
            HashMap<String, Object> params = userParams();
            params.put("Value", value);
            String xml = invoke(Config.GETMATERIALBYPAGE, params);
            Materials got = xml.length() == 0 ? null : XmlHelper.deMaterialsSerialize(xml);
            if (got == null || got.getMaterials() == null) break;
            boolean added = false;
            for (Material m : got.getMaterials()) {
                int id = m.getMaterialID();
                // Ids that were already collected are skipped. A page holding only known ids sets
                // no added flag, which ends the loop below.
                if (!seen.add(id)) continue;
                all.add(m);
                added = true;
                value = Math.max(value, id);
            }
            if (!added) break;
        }
        return all;
    }

    @Override
    protected int itemLayout() {
        return android.R.layout.simple_list_item_multiple_choice;
    }

    @Override
    protected boolean isChecked(Material item) {
        // List.contains compares with Material.equals, and onPicked removes with the same test.
        return picked.contains(item);
    }

    @Override
    protected String label(Material item) {
        String model = TextUtils.isEmpty(item.getModel()) ? "" : " " + item.getModel();
        String unit = TextUtils.isEmpty(item.getMeasureUnitName()) ? "" : " (" + item.getMeasureUnitName() + ")";
        return item.getName() + model + unit;
    }

    @Override
    protected void onPicked(Material item) {
        // remove returns false when the item was not ticked, so a tap adds the item then; a second
        // tap on it removes it.
        if (!picked.remove(item)) picked.add(item);
    }
}
