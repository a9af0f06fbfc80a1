/*
 * Supplies hour values to a wheel from a list of Integers, which by default is 0 through 23. Each
 * hour's label comes from an optional String.format pattern, such as "%02d" turning 7 into "07",
 * and falls back to plain Integer.toString when there is none. The list and the format can be
 * swapped at any time, and setHours reports whether the swap counts as a change.
 */
package com.norbelia.rx_base.widget.wheel.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wheel adapter for hours of the day.
 */
public class DstHourWheelAdapter extends AbstractWheelTextAdapter<Integer> {

    /**
     * This is built once in the static block and is wrapped unmodifiable, so the default list
     * cannot be changed through this field.
     */
    public static final List<Integer> DEFAULT_HOURS;

    static {
        final List<Integer> hours = new ArrayList<Integer>(24);
        for (int h = 0; h < 24; h++) {
            hours.add(h);
        }
        DEFAULT_HOURS = Collections.unmodifiableList(hours);
    }

    private List<Integer> mHours;
    private String mFormat;

    public DstHourWheelAdapter(Context context) {
        this(context, DEFAULT_HOURS, null);
    }

    public DstHourWheelAdapter(Context context, List<Integer> hours, String format) {
        super(context);
        // The given list is kept by reference and is not copied, so later changes to it show on
        // the wheel.
        mHours = hours;
        mFormat = format;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public List<Integer> getHours() {
        return mHours;
    }

    public boolean setHours(List<Integer> hours) {
        // A call with the same list object returns false at once.
        boolean changed = (mHours != hours);
        if (changed) {
            // The hours argument must be non-null when it differs from the current list, because
            // size() is called on it.
            final int newSize = hours.size();
            // The result is true when the new size differs from the old size or from 24. For
            // example, replacing a 24-entry list with another 24-entry list returns false.
            changed = ((newSize != mHours.size()) || (newSize != DEFAULT_HOURS.size()));
            mHours = hours;
        }
        return changed;
    }

    @Override
    public CharSequence getItemText(Integer hour) {
        if (hour == null) {
            return "";
        } else {
            return (mFormat != null)
                    ? String.format(mFormat, hour) : Integer.toString(hour);
        }
    }

    @Override
    public CharSequence getItemText(int index) {
        // The item is looked up through getItem, so an index outside the list throws.
        final Integer hour = getItem(index);
        return (mFormat == null) ? Integer.toString(hour) : String.format(mFormat, hour);
    }

    @Override
    public int getItemsCount() {
        return mHours.size();
    }

    @Override
    public Integer getItem(int index) {
        return mHours.get(index);
    }

    @Override
    public int indexOf(Integer value) {
        return mHours.indexOf(value);
    }

}
