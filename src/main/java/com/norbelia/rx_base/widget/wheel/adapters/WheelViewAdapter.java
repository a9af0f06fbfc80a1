package com.norbelia.rx_base.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Items are addressed by index from 0 to getItemsCount() - 1. getItem and indexOf convert between
 * index and value. Unknown values may give -1 or an out-of-range index, depending on the
 * implementation.
 */
public interface WheelViewAdapter<T> {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index  the item index
     * @return the wheel item
     */
    T getItem(int index);

    /**
     * Gets the index of item
     *
     * @param value  the item
     * @return the index of the item
     */
    int indexOf(T value);

    /**
     * Gets a wheel item view.
     *
     * @param index      the item index
     * @param convertView the old view to reuse if possible
     * @param parent     the parent that this view will eventually be attached to
     * @param type   an integer representing the type of View.
     *                   Type should be in the range @{code 0} to @{code getItemViewTypeCount() - 1}
     * @return the wheel item view
     */
    View getItemView(int index, View convertView, ViewGroup parent, int type);

    /**
     * Gets an empty wheel item view.
     *
     * @param convertView THe old view to reuse if possible
     * @param parent   the parent that this view will eventually be attached to
     * @param index    the item index
     * @return the empty item view
     */
    View getEmptyItem(View convertView, ViewGroup parent, int index);

    /**
     * Registers an observer.
     *
     * @param observer preparing for regist DataSetObserver
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister the observer.
     *
     * @param observer preparing for unregist DataSetObserver
     */
    void unregisterDataSetObserver(DataSetObserver observer);

}
