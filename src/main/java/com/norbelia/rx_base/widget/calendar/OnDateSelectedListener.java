/*
 * Receives a tapped day and whether the tap left it selected.
 */
package com.norbelia.rx_base.widget.calendar;

import com.norbelia.rx_base.widget.calendar.data.CalendarDay;

public interface OnDateSelectedListener {
    void onDateSelected(CalendarDay date, boolean selected);
}
