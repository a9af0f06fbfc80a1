/*
 * Models a wheel over the whole integers from minValue to maxValue, stores no list and works each
 * value out from its index. The index equals the value minus minValue, so with min 1 and max 12
 * there are 12 items, index 0 is 1 and value 5 is at index 4. Labels use an optional String.format
 * pattern and otherwise Integer.toString.
 */
package com.norbelia.rx_base.widget.wheel.adapters;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter<Integer> {

    public static final int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    private int minValue;
    private int maxValue;

    // format
    private String format;

    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public boolean setMinValue(int minValue) {
        // The result tells the caller whether the range moved. The value is stored without any
        // check against maxValue.
        boolean changed = (this.minValue != minValue);
        this.minValue = minValue;
        return changed;
    }

    public boolean setMaxValue(int maxValue) {
        boolean changed = (this.maxValue != maxValue);
        this.maxValue = maxValue;
        return changed;
    }

    @Override
    public CharSequence getItemText(Integer value) {
        if (value == null) {
            return "";
        } else {
            return (format != null) ? String.format(format, value) : Integer.toString(value);
        }
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // With min 1, index 3 gives the value 4, which the format "%02d" shows as "04".
            int val = index + minValue;
            return (format != null) ? String.format(format, val) : Integer.toString(val);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // This is the inclusive count, so min 0 and max 9 give 10 items.
        return maxValue - minValue + 1;
    }

    @Override
    public Integer getItem(int index) {
        // There is no range check, so any index maps to index + minValue, even outside the range.
        return index + minValue;
    }

    @Override
    public int indexOf(Integer value) {
        // The result is not checked against the range, so a value below minValue gives a negative
        // index.
        return value - minValue;
    }

}
