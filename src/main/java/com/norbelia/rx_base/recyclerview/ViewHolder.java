/*
 * Caches a ListView row's child views by id and tags the row with its holder; BasicAdapter.getView
 * reads that tag back to reuse the holder when ListView recycles the row.
 */
package com.norbelia.rx_base.recyclerview;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder of BasicAdapter (ListView rows), caching the views looked up by id.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
        // Without this tag, getTag on a recycled row would not return the holder.
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public ViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }
}
