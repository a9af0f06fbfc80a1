/*
 * Binds NodeInfoBean rows into the zx_item_node_info layout; two flags set by the owning fragment
 * decide whether a row shows its selection icon and its face tip.
 */
package com.norbelia.sunacnode.content;

import android.content.Context;

import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.sunacnode.R;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;

public class NodeInfoListAdapter extends CommonAdapter<NodeInfoBean> {

    private static final String TAG = "NodeInfoListAdapter";

    private boolean showFaceState;

    private boolean multipleChoice;

    public NodeInfoListAdapter(Context context) {
        super(context);
    }

    public void setShowFaceState(boolean showFaceState) {
        this.showFaceState = showFaceState;
        // Redraws every bound row, because each row's face tip depends on this flag.
        notifyDataSetChanged();
    }

    public void setMultipleChoice(boolean multipleChoice) {
        this.multipleChoice = multipleChoice;
    }

    @Override
    public void onBindView(CommonViewHolder holder, NodeInfoBean item, int position) {
        holder.setVisible(R.id.item_line, position != 0);
        holder.setText(R.id.item_name, item.getName());
        // The selection icon appears only when multiple choice is on and the item is both selected
        // and isTurn.
        holder.setVisible(R.id.item_state_icon, multipleChoice && item.isSelected() && item.isTurn());
        // The tip appears only for items whose hasFace is 0, when face state is enabled and the
        // item isTurn.
        holder.setVisible(R.id.item_tip, item.getHasFace() == 0 && showFaceState && item.isTurn());
    }

    @Override
    public int bindItemView(int viewType) {
        return R.layout.zx_item_node_info;
    }


}
