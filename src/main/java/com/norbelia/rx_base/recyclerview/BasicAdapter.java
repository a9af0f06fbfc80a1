/*
 * ListView adapter base over the list reference it is given, so later edits to that list show
 * after notifyDataSetChanged. getView inflates provideLayoutRes only when ListView offers no
 * convertView, creating a ViewHolder that tags the row with itself; otherwise it takes the holder
 * back from the tag, and bindViewHolder then fills the row.
 */
package com.norbelia.rx_base.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list: provideLayoutRes gives the row layout, bindViewHolder fills it.
 */
public abstract class BasicAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<T> data;

    public BasicAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so ListView never calls getItem on it.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(provideLayoutRes(), parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindViewHolder(holder, position, getItem(position));
        return convertView;
    }

    protected abstract int provideLayoutRes();

    protected abstract void bindViewHolder(ViewHolder holder, int position, T itemData);
}
