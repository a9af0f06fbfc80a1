/*
 * Supplies wheel rows as centered TextViews. getItemView reuses a recycled TextView when it gets
 * one and fills it with the text the subclass gives for the index. Empty rows get the same kind of
 * view with no text. Registered observers are only kept in a list.
 */
package com.norbelia.rx_base.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items are shown as text; subclasses give the text of an index or a value.
 */
public abstract class AbstractWheelTextAdapter<T> implements WheelViewAdapter<T> {

    protected final Context context;
    /**
     * Duplicates are allowed here, and unregistering removes only the first equal entry.
     */
    private final List<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract CharSequence getItemText(int index);

    public abstract CharSequence getItemText(T item);

    @Override
    public View getItemView(int index, View convertView, ViewGroup parent, int type) {
        // Any convertView that is not a TextView, null included, is dropped and a new centered
        // TextView is made. A reused view keeps the gravity and style it already had.
        TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
        CharSequence text = getItemText(index);
        // A null text from the subclass shows as a blank row instead of being passed to setText.
        view.setText(text == null ? "" : text);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent, int index) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
        view.setText("");
        return view;
    }

    private TextView newTextView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
