/*
 * Binds each inmate to a zx_inmate_item row, showing the name and a fixed notice when the inmate
 * has no face image URL.
 */
package com.norbelia.zx_info.inmate.list;

import android.content.Context;

import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.rx_base.utils.StringUtils;
import com.norbelia.zx_info.R;
import com.norbelia.zx_info.entry.bean.InmateBean;

class InmateListAdapter extends CommonAdapter<InmateBean> {

  public InmateListAdapter(Context context) {
    super(context);
  }

  @Override
  public void onBindView(CommonViewHolder holder, InmateBean item, int position) {
    holder.setText(R.id.item_name, item.getName());
    // Any non-empty URL sets the text to empty, so a recycled row drops the notice it showed
    // earlier.
    holder.setText(R.id.item_state, StringUtils.isEmptyStr(item.getFaceUrl()) ? "未采集人脸" : "");

  }

  @Override
  public int bindItemView(int viewType) {
    return R.layout.zx_inmate_item;
  }
}
