/*
 * Shows a room's people as one flat list in which section headers and person rows share a single
 * data list. Each position's view type comes from the bean's type field and decides both the
 * layout and how the row is bound.
 */
package com.norbelia.sunacnode.user;

import android.content.Context;

import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.sunacnode.R;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;

public class UserInfoListAdapter extends CommonAdapter<NodeInfoBean> {
    private static final int ITEM_TYPE_TITLE = 2;
    private static final int ITEM_TYPE_NORMAL = 3;
    /**
     * When true, person rows whose hasFace is 0 show the tip view. The setter redraws every row so
     * rows already bound pick up the change.
     */
    private boolean showFaceState;

    public UserInfoListAdapter(Context context) {
        super(context);
    }

    public void setShowFaceState(boolean showFaceState) {
        this.showFaceState = showFaceState;
        notifyDataSetChanged();
    }

    @Override
    public int bindItemView(int viewType) {
        if (viewType == ITEM_TYPE_TITLE) {
            return R.layout.zx_item_node_title;
        }
        return R.layout.zx_item_node_info;
    }

    @Override
    public void onBindView(CommonViewHolder holder, NodeInfoBean item, int position) {
        if (getItemViewType(position) == ITEM_TYPE_TITLE) {
            holder.setText(R.id.item_name, item.getName());
            return;
        }
        holder.setVisible(R.id.item_line, position != 0);
        holder.setText(R.id.item_name, item.getPersonName());
        holder.setVisible(R.id.item_tip, showFaceState&&item.getHasFace()==0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end of dataList are treated as normal rows instead of being read.
        // Types 1 and 3 are headers, so the tenant header built with type 3 in UserInfoPresenter
        // gets the title layout.
        if (dataList.size() > position) {
            if (dataList.get(position).getType() == 1 || dataList.get(position).getType() == 3) {
                return ITEM_TYPE_TITLE;
            }
        }
        return ITEM_TYPE_NORMAL;
    }

}
