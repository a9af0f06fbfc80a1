/*
 * Binds each ProjectBean to a zx_item_node_info row that shows the project name. Every view type
 * uses that one layout, and the item_line divider is hidden only on the first row, so no line
 * appears above the top item.
 */
package com.norbelia.sunacnode.project;

import android.content.Context;

import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.sunacnode.R;

import hik.ebg.cq.sunacproject.bean.ProjectBean;

class ProjectInfoListAdapter extends CommonAdapter<ProjectBean> {
    private static final String TAG = "NodeInfoListAdapter";

    public ProjectInfoListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public void onBindView(CommonViewHolder helper, ProjectBean data, int position) {
        helper.setVisible(R.id.item_line, position != 0);
        helper.setText(R.id.item_name, data.getName());
    }

    @Override
    public int bindItemView(int viewType) {
        return R.layout.zx_item_node_info;
    }
}
