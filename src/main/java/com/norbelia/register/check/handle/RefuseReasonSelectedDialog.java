/*
 * Fills a ListDialog with reason rows: build stores the list through setData, and each row uses
 * the shared string item layout.
 */
package com.norbelia.register.check.handle;

import android.widget.ListView;

import com.norbelia.register.entry.response.ReasonBean;
import com.norbelia.rx_base.R;
import com.norbelia.rx_base.recyclerview.ViewHolder;
import com.norbelia.rx_base.widget.dialog.ListDialog;

import java.util.List;

/**
 * Bottom list of reasons, one row per ReasonBean label, in the order given.
 */
public class RefuseReasonSelectedDialog extends ListDialog<ReasonBean> {

    public static RefuseReasonSelectedDialog build(List<ReasonBean> reasons) {
        RefuseReasonSelectedDialog dialog = new RefuseReasonSelectedDialog();
        dialog.setData(reasons);
        return dialog;
    }

    @Override
    protected int provideItemLayoutRes() {
        return R.layout.bbg_pubic_dialog_item_string;
    }

    @Override
    protected void bindItemView(ViewHolder holder, int position, ReasonBean itemData) {
        // Only the bean's value is shown, as the row label.
        holder.setText(R.id.tv_name, itemData.getValue());
    }

    /**
     * No extra settings, so the ListDialog defaults apply.
     */
    @Override
    protected void extraSettingForListView(ListView listView) {

    }
}
