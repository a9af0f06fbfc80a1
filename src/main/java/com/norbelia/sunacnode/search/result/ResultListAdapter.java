/*
 * Renders each search hit as one row of a single layout, showing the person name and the
 * org-or-space path taken from a NodeInfoBean.
 */
package com.norbelia.sunacnode.search.result;

import android.content.Context;

import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.sunacnode.R;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;

public class ResultListAdapter extends CommonAdapter<NodeInfoBean> {

    public ResultListAdapter(Context context) {
        super(context);
    }

    @Override
    public int bindItemView(int viewType) {
        return R.layout.zx_item_search_result;
    }

    @Override
    public void onBindView(CommonViewHolder holder, NodeInfoBean item, int position) {
        // The divider line is hidden on the first row only, so no line is drawn above the top
        // item.
        holder.setVisible(R.id.item_line, position != 0);
        holder.setText(R.id.item_name, item.getPersonName());
        holder.setText(R.id.item_path, item.getOrgOrSpaceName());
    }
}
