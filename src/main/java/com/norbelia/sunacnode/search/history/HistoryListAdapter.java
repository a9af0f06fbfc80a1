/*
 * Binds history strings to list rows, each with a name, a divider and a delete control. A tap on
 * delete reports the row's string, not its position, to an optional listener that
 * SearchHistoryFragment sets.
 */
package com.norbelia.sunacnode.search.history;

import android.content.Context;
import android.view.View;

import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.sunacnode.R;

public class HistoryListAdapter extends CommonAdapter<String> {

    private OnItemDeleteClickListener mOnItemDeleteClickListener;

    public HistoryListAdapter(Context context) {
        super(context);
    }

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener onItemDeleteClickListener) {
        mOnItemDeleteClickListener = onItemDeleteClickListener;
    }

    @Override
    public int bindItemView(int position) {
        return R.layout.zx_item_history;
    }

    @Override
    public void onBindView(CommonViewHolder holder, final String info, int defaultPostion) {
        // The divider is hidden on the first row only, so lines appear only between rows.
        holder.setVisible(R.id.item_line, defaultPostion != 0);
        holder.setText(R.id.item_name, info);
        // A new click listener that captures this row's text is attached on each bind. The delete
        // listener is read at click time, so one set after binding still works, and with none set
        // a tap is ignored.
        holder.findView(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemDeleteClickListener != null) {
                    mOnItemDeleteClickListener.onItemDeleteListener(info);
                }
            }
        });
    }

    /**
     * 删除监听
     */
    public interface OnItemDeleteClickListener {
        /**
         * 点击事件
         */
        void onItemDeleteListener(String content);
    }
}
