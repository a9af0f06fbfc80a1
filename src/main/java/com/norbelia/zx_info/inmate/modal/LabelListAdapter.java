/*
 * Binds each label's name into the item_label text of a zx_modal_item row; every view type uses
 * that one layout, and BottomSelectModal shows the list.
 */
package com.norbelia.zx_info.inmate.modal;

import android.content.Context;

import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.zx_info.R;
import com.norbelia.zx_info.entry.bean.LabelBean;

class LabelListAdapter extends CommonAdapter<LabelBean> {

  public LabelListAdapter(Context context) {
    super(context);
  }

  @Override
  public void onBindView(CommonViewHolder holder, LabelBean item, int position) {
    holder.setText(R.id.item_label, item.getName());
  }

  @Override
  public int bindItemView(int viewType) {
    return R.layout.zx_modal_item;
  }
}
