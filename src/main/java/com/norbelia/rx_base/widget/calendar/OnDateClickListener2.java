package com.norbelia.rx_base.widget.calendar;

/**
 * Told after a tap on a day changed the selection.
 */
public interface OnDateClickListener2 {
    void onDateClickListener();
}
