/*
 * Base for bottom dialogs that show a list of items of type T, with an optional title and cancel
 * controls. Callers load items with setData and may set a title, a height cap and an item click
 * listener before the view is bound. bindDialogView reads these once: it sizes the list, builds a
 * BasicAdapter over the shared data list and decides whether the title shows. Subclasses supply
 * the row layout, fill each row through the adapter's callbacks and may adjust the ListView in
 * extraSettingForListView.
 */
package com.norbelia.rx_base.widget.dialog;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelia.rx_base.R;
import com.norbelia.rx_base.recyclerview.BasicAdapter;
import com.norbelia.rx_base.recyclerview.ViewHolder;
import com.norbelia.rx_base.utils.DisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 列表对话框
 */

public abstract class ListDialog<T> extends BottomDialog implements View.OnClickListener {

    /**
     * A single list kept for the dialog's whole life. The adapter is built on it, so setData
     * replaces its contents in place instead of swapping the reference.
     */
    protected final List<T> data = new ArrayList<>();

    public List<T> getData() {
        return adapter.getData();
    }

    /**
     * A null argument leaves the list empty. Items are copied in, so later edits to the caller's
     * list are not seen here.
     */
    public void setData(List<T> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
    }

    protected BasicAdapter<T> adapter;
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only stored here; this class does not apply it to the ListView.
     */
    protected int selectedPosition;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Height in pixels given to the list when it holds more than five items. Zero or less means
     * the 288dp default.
     */
    protected int maxHeight;

    public float getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Must be set before binding to take effect, since bindDialogView reads it only once.
     */
    protected AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    protected Button btn_cancel;

    @Override
    protected int provideDialogLayout() {
        return R.layout.bbg_public_dialog_list;
    }

    @Override
    protected void bindDialogView(View view) {
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        ListView lv_items = view.findViewById(R.id.lv_items);
        lv_items.setEmptyView(view.findViewById(R.id.tv_empty_view));
        // Up to five items keep the layout's own height. With six items and no cap set, the list
        // is fixed at 288dp converted to pixels and scrolls inside that height.
        if (this.data.size() > 5) {
            if (maxHeight <= 0) {
                maxHeight = DisplayHelper.dp2px(view.getContext(), 288);
            }
            ViewGroup.LayoutParams params = lv_items.getLayoutParams();
            params.height = maxHeight;
            lv_items.setLayoutParams(params);
        }

        // Called before the adapter is attached, so subclass settings such as choice mode are in
        // place when rows are first built.
        extraSettingForListView(lv_items);

        // The adapter hands row layout and binding to the abstract methods and works over the same
        // data list.
        adapter = new BasicAdapter<T>(this.context, this.data) {
            @Override
            protected int provideLayoutRes() {
                return provideItemLayoutRes();
            }

            @Override
            protected void bindViewHolder(ViewHolder holder, int position, T itemData) {
                bindItemView(holder, position, itemData);
            }
        };
        lv_items.setAdapter(adapter);

        // Set only when one was given; otherwise this class leaves rows without a click handler.
        if (onItemClickListener != null) {
            lv_items.setOnItemClickListener(onItemClickListener);
        }

        TextView tv_title = view.findViewById(R.id.tv_title);
        // The title is hidden when it is empty or when there are no items, so an empty list shows
        // just the empty view.
        if (TextUtils.isEmpty(title) || data.size() == 0) {
            // 隐藏标题
            tv_title.setVisibility(View.GONE);
        } else {
            // 显示标题
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }

        // Both tv_cancel and btn_cancel close the dialog; btn_cancel does so through onClick.
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            this.dismiss();
        }
    }

    protected abstract int provideItemLayoutRes();

    protected abstract void bindItemView(ViewHolder holder, int position, T itemData);

    /**
     * Called once per bind, before the adapter is set; it may do nothing.
     */
    protected abstract void extraSettingForListView(ListView listView);

}
