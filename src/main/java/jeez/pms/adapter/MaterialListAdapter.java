/*
 * Renders an editable list of Material entries: each row shows the name (with stock in parentheses
 * when known), model, PArea, price, quantity and unit name. getView fills the row and then calls
 * three helpers that bind the count field, the batch-number field and the unit label; the count
 * and batch watchers write edits straight back into the shared materials list that getDataSource
 * returns. Editing is off when the adapter is read-only or built without a Handler. With a
 * Handler, a long press opens a confirm dialog that removes the item, refreshes the list and sends
 * what=9001 to that handler.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Material;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.mobilesys.R;
import jeez.pms.view.CommonDialog;

/**
 * 物资列表处理适配器
 */
public class MaterialListAdapter extends BaseAdapter {
    private static final String TAG = "MaterialListAdapter";
    private List<Material> materials;
    private Context mContext;
    /**
     * Null when the four-argument constructor is used; a null handler disables both edit fields
     * and long-press deletion.
     */
    private Handler myhandler;
    private boolean mReadonly;
    /**
     * 0 labels the quantity "申请数量" (requested quantity) and hides the applied-quantity row; any
     * other value labels it "数量" and shows getAppQuantity.
     */
    private int mType;

    public MaterialListAdapter(Context context, List<Material> materials, boolean isreadonly, Handler handler, int mType) {
        mContext = context;
        this.materials = materials;
        myhandler = handler;
        mReadonly = isreadonly;
        this.mType = mType;
        // A null list is replaced by an empty ArrayList so getCount and getView never dereference
        // null; getDataSource then returns this new list rather than the caller's.
        if (materials == null) {
            this.materials = new ArrayList<Material>();
        }
    }

    public MaterialListAdapter(Context context, List<Material> materials, boolean isreadonly, int mType) {
        mContext = context;
        this.materials = materials;
        myhandler = null;
        mReadonly = isreadonly;
        this.mType = mType;
        if (materials == null) {
            this.materials = new ArrayList<Material>();
        }
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        return materials.size() > position ? materials.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift when an item is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_material_list, null);
        final Material material = materials.get(position);
        if (material != null) {
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_material);
            TextView tv_document =
                (TextView) view.findViewById(R.id.tv_document);
            TextView tv_stock_quantity =
                (TextView) view.findViewById(R.id.tv_stock_quantity);
            TextView tv_material_type =
                (TextView) view.findViewById(R.id.tv_material_type);
            TextView tv_material_address =
                (TextView) view.findViewById(R.id.tv_material_address);
            LinearLayout ll_app_count = (LinearLayout) view.findViewById(R.id.ll_app_count);
            TextView tv_app_count = (TextView) view.findViewById(R.id.tv_app_count);
            TextView tv_material_count = (TextView) view.findViewById(R.id.tv_material_count);
            TextView tv_material_price = (TextView) view.findViewById(R.id.tv_material_price);
            TextView tv_material_quantity = (TextView) view.findViewById(R.id.tv_material_quantity);

            // getName must be non-null here because trim is called on it.
            tv_document.setText((material.getName().trim()));
            Log.i(TAG, (material.getName().trim()));
            tv_material_type.setText(material.getModel());
            tv_material_address.setText(material.getPArea());
            tv_material_price.setText(material.getPrice() + "");

            tv_material_quantity.setText(material.getCount() + "");
            Log.i(TAG, "gone" + (material.getStock() != null));
            // With stock known the name text becomes, for example, "Pipe(库存：12)"; otherwise it
            // stays the trimmed name.
            if (material.getStock() != null) {
                String st = "(库存：" + material.getStock() + ")";
                tv_document.setText((material.getName().trim()) + st);
            }

            if (mType == 0) {
                tv_material_count.setText("申请数量");
            } else {
                tv_material_count.setText("数量");
            }

            if (mType == 0) {
                ll_app_count.setVisibility(View.GONE);
            } else {
                ll_app_count.setVisibility(View.VISIBLE);
                tv_app_count.setText(material.getAppQuantity() + "");
            }
            this.setMaterialCount(view, material, position);
            this.setBatchNo(view, material, position);
            this.setMeasureList(view, material, position);
            ll.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    if (myhandler != null) {
                        deletedialog(material, mContext);
                    }
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });

        }
        view.setTag(material);
        return view;
    }

    /**
     * The right button confirms: the first element equal to material is removed, the list rebinds,
     * and message what=9001 is posted to myhandler so the owner can react; the left button only
     * closes the dialog.
     */
    private void deletedialog(final Material material, Context context) {
        CommonDialog dialog = new CommonDialog(context, "确定删除吗", "取消", "确定") {
            @Override
            public void onBtnRightClick() {
                dismiss();
                materials.remove(material);
                notifyDataSetChanged();

                // myhandler is non-null here because the long-press listener opens this dialog
                // only when a handler exists.
                Message msg = myhandler.obtainMessage();
                msg.what = 9001;
                myhandler.sendMessage(msg);
            }

            @Override
            public void onBtnLeftClick() {
                dismiss();
            }
        };
        dialog.show();
    }

    /**
     * Shows the current count in the edit field and writes each edit back into materials at this
     * row's position, not into the material object passed in.
     */
    private void setMaterialCount(View view, Material material, final int position) {
        EditText et_material_count = (EditText) view.findViewById(R.id.et_material_count);
        et_material_count.setText(material.getCount() + "");
        if (mReadonly) {
            et_material_count.setEnabled(false);
            et_material_count.setClickable(false);
        } else {
            et_material_count.setEnabled(true);
            et_material_count.setClickable(true);
        }

        // Runs after the read-only branch so a missing handler disables the field even when
        // mReadonly is false.
        if (myhandler == null) {
            et_material_count.setEnabled(false);
        }

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("input", "onTextChanged:" + s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Empty text or a lone "." stores 0, for example clearing "3" gives 0f; "1.5"
                    // parses to 1.5f.
                    if (TextUtils.isEmpty(s.toString()) || ".".equals(s.toString())) {
                        materials.get(position).setCount((float) 0);
                    } else {
                        // Text for which CommonUtils.containMultiCharAtString reports a match on
                        // "." is not parsed, so the previous count stays in the list.
                        if (!CommonUtils.containMultiCharAtString(s.toString(), ".")) {
                            Log.e("count", "count=" + s.toString());
                            materials.get(position).setCount(Float.parseFloat(s.toString()));
                        }
                    }
                } else {
                    materials.get(position).setCount((float) 0);
                }
            }
        };

        et_material_count.addTextChangedListener(textWatcher);

    }

    /**
     * The batch row appears only when getIsBatch is true; edits to the batch field are stored via
     * setBatchNO on the item at this position.
     */
    private void setBatchNo(View view, Material material, final int position) {
        LinearLayout lb_material_batchno = (LinearLayout) view.findViewById(R.id.lb_material_batchno);
        TextView tb_material_batchno = (TextView) view.findViewById(R.id.tb_material_batchno);
        if (!material.getIsBatch()) {
            lb_material_batchno.setVisibility(View.GONE);
        } else {
            lb_material_batchno.setVisibility(View.VISIBLE);
        }

        if (mReadonly) {
            tb_material_batchno.setEnabled(false);
        } else {
            tb_material_batchno.setEnabled(true);
            tb_material_batchno.setFocusable(true);
            tb_material_batchno.setFocusableInTouchMode(true);
        }

        // An empty batch number leaves the layout's default text in place.
        if (!TextUtils.isEmpty(material.getBatchNO())) {
            tb_material_batchno.setText(material.getBatchNO());
        }

        // As with the count field, a missing handler disables the field regardless of mReadonly.
        if (myhandler == null) {
            tb_material_batchno.setEnabled(false);
        }

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every change is written back, so an emptied field stores an empty string.
                materials.get(position).setBatchNO(s.toString());
            }
        };

        tb_material_batchno.addTextChangedListener(textWatcher);

    }

    /**
     * Only displays the unit name from the material; no editing is wired to the unit.
     */
    private void setMeasureList(View view, Material material, final int position) {
        TextView tv_measureunit = (TextView) view.findViewById(R.id.tv_measureunit);
        tv_measureunit.setText(material.getMeasureUnitName());
    }

    /**
     * Returns the same list the watchers edit, so callers read the counts and batch numbers the
     * user typed.
     */
    public List<Material> getDataSource() {
        return this.materials;
    }
}
