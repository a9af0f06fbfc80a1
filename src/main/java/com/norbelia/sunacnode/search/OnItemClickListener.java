/*
 * Callback that delivers a chosen NodeInfoBean along with the fragment in which it was picked.
 */
package com.norbelia.sunacnode.search;

import androidx.fragment.app.Fragment;

import com.norbelia.sunacnode.entry.bean.NodeInfoBean;

public interface OnItemClickListener {
    /**
     * 列表选中的内容
     */
    void onItemClick(Fragment fragment, NodeInfoBean nodeInfoBean);
}
