/*
 * Binds PermissionResultBean rows into one of two layouts chosen by isScene. Scene rows fill a
 * container with one text line per sub-door name and 1px separators between them. Other rows show
 * the title plus a door text view that is hidden when empty. getItemViewType and bindItemView must
 * agree: SCENE maps to the scene layout and anything else maps to the common layout.
 */
package com.norbelia.zx_info.permission;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.rx_base.utils.StringUtils;
import com.norbelia.zx_info.R;
import com.norbelia.zx_info.entry.bean.PermissionResultBean;

/**
 * 描述: 权限展示list的adapter
 */
public class SelectedPermissionAdapter extends CommonAdapter<PermissionResultBean> {

    private static final int COMMON = 0;
    private static final int SCENE = 1;
    private Context mContext;

    public SelectedPermissionAdapter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Created lazily on the first scene bind, then shared by every sub-row added afterwards across
     * all rows.
     */
    private LinearLayout.LayoutParams tvParams;
    private LinearLayout.LayoutParams lineParams;

    @Override
    public void onBindView(CommonViewHolder holder, PermissionResultBean bean, int position) {
        holder.setText(R.id.tv_house, bean.getTitle());
        if (bean.isScene() == true) {
            LinearLayout llSubDoor = (LinearLayout) holder.findView(R.id.tv_subdoor_list);
            // Recycled holders still hold the previous bean's sub-rows, so the container is
            // emptied first; a scene row with null names therefore ends up empty.
            llSubDoor.removeAllViews();
            if (bean.getListDoorName() == null) {
                return;
            }
            for (int i = 0; i < bean.getListDoorName().size(); i++) {
                if (tvParams == null) {
                    // Each sub-row is 46dp high; at density 3.0 that is 46 * 3 + 0.5 = 138.5,
                    // truncated to 138 px.
                    tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(46));
                }
                if (lineParams == null) {
                    // The separator height is a fixed 1 pixel, not 1dp.
                    lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                }
                llSubDoor.addView(getSubDoorView(bean.getListDoorName().get(i)), tvParams);
                // n names give n - 1 separators, with none after the last name.
                if (i < bean.getListDoorName().size() - 1) {
                    llSubDoor.addView(getItemLine(), lineParams);
                }
            }
        } else {
            // An empty door hides the view and also clears its text, so a recycled holder shows no
            // stale value.
            holder.setVisible(R.id.tv_door, !StringUtils.isEmptyStr(bean.getDoor()));
            holder.setText(R.id.tv_door, StringUtils.isEmptyStr(bean.getDoor()) ? "" : bean.getDoor());
        }
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dp2Px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public int bindItemView(int viewType) {
        if (viewType == SCENE) {
            return R.layout.zx_item_selected_permission_secne;
        }
        return R.layout.zx_item_selected_permission;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItemData(position).isScene() == true) {
            return SCENE;
        }
        return COMMON;
    }

    private TextView getSubDoorView(String name) {
        TextView tv = new TextView(mContext);
        tv.setText(name);
        tv.setTextSize(14);
        // Sub-row text uses the module's rx_color_black_40 colour resource at size 14.
        tv.setTextColor(mContext.getResources().getColor(R.color.rx_color_black_40));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        return tv;
    }

    //获取分割线
    private View getItemLine() {
        View view = new View(mContext);
        view.setBackgroundColor(mContext.getResources().getColor(R.color.rx_permission_line));
        return view;
    }
}
