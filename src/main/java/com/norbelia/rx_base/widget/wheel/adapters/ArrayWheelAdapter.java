/*
 * Adapts a caller-supplied list of items to a wheel by keeping its own copy and turning each item
 * into display text. An index outside the list gives null text, a null item gives empty text, and
 * a CharSequence item is shown as it is.
 */
package com.norbelia.rx_base.widget.wheel.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter<T> {

    /**
     * This list is owned by the adapter and is never null, so size and lookups always work, even
     * when no list was given.
     */
    private List<T> items = new ArrayList<>();

    public ArrayWheelAdapter(Context context, List<T> items) {
        super(context);
        // Copies the elements, so later adds or removes on the caller's list do not change the
        // wheel.
        if (items != null && !items.isEmpty()) this.items.addAll(items);
    }

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null && !items.isEmpty()) this.items.addAll(items);
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside the list, such as -1 or size(), returns null instead of throwing.
        if (index >= 0 && index < items.size()) {
            return getItemText(items.get(index));
        }
        return null;
    }

    @Override
    public CharSequence getItemText(T item) {
        if (item == null) return "";
        if (item instanceof CharSequence) return ((CharSequence) item);
        return item.toString();
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        // There is no range check here, so a bad index throws from ArrayList.get.
        return items.get(index);
    }

    @Override
    public int indexOf(T value) {
        return items.indexOf(value);
    }

}
