/*
 * Binds a list of Material records to rows that show number-name, model, the PArea value and
 * price, plus a checkbox whose checked state is restored from the position-keyed map that callers
 * fill.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Material;
import jeez.pms.mobilesys.R;

public class MaterialDataAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Public and read directly by getCount and getView, so callers that change it see the change
     * only after the list view rebinds its rows.
     */
    public List<Material> mMaterials;

    //记录每一个checkbox的状态
    public HashMap<Integer, Boolean> map = new HashMap<>();

    public MaterialDataAdapter(Context context, List<Material> materials) {
        mContext = context;
        this.mMaterials = materials;
    }

    @Override
    public int getCount() {
        return mMaterials.size();
    }

    @Override
    public Object getItem(int position) {
        return mMaterials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup p) {
        // A fresh row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's default widget state.
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_materail_item, null);
        Material material = mMaterials.get(position);
        if (material != null) {
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView type = (TextView) view.findViewById(R.id.type);
            TextView pArea = (TextView) view.findViewById(R.id.PArea);
            TextView price = (TextView) view.findViewById(R.id.price);
            title.setText(material.getNumber() + "-" + material.getName());
            type.setText(material.getModel());
            pArea.setText(material.getPArea());
            price.setText(material.getPrice() + "");

            CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
            // Only non-null entries are applied; a position missing from the map keeps the
            // layout's default checked state. Entries are keyed by position, not by item.
            if (map.size() > 0) {
                Boolean b = map.get(position); //根据position获取checkbox的状态
                if (b != null) {
                    cb.setChecked(b);
                }
            }
            // The checkbox is kept as the row's tag so a row click can reach it; rows for null
            // materials get no tag.
            view.setTag(cb);
        }

        return view;
    }
}
