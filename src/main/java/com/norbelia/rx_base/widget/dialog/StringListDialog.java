/*
 * Shows an array of strings as a bottom list dialog, one string per row in its tv_name view, with
 * no extra list settings.
 */
package com.norbelia.rx_base.widget.dialog;

import android.widget.ListView;

import com.norbelia.rx_base.R;
import com.norbelia.rx_base.recyclerview.ViewHolder;

import java.util.Arrays;

/**
 * Desc: 字符串列表对话框
 */

public class StringListDialog extends ListDialog<String> {

    /**
     * setData copies the varargs. Passing no items gives an empty list with the title hidden.
     */
    public static StringListDialog build(String... items) {
        StringListDialog dialog = new StringListDialog();
        dialog.setData(Arrays.asList(items));
        return dialog;
    }

    @Override
    protected int provideItemLayoutRes() {
        return R.layout.bbg_pubic_dialog_item_string;
    }

    @Override
    protected void bindItemView(ViewHolder holder, int position, String itemData) {
        holder.setText(R.id.tv_name, itemData);
    }

    @Override
    protected void extraSettingForListView(ListView listView) {

    }
}
