/*
 * Extends the base horizontal calendar so that, in selection mode 1, a tap replaces any previous
 * choice with the tapped day. Every selection, whether from a tap or from code, also moves the
 * current date to that day.
 */
package com.norbelia.register.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.norbelia.rx_base.widget.calendar.data.CalendarDay;

public class HuiHorizontalCalendarView extends com.norbelia.rx_base.widget.calendar.HuiHorizontalCalendarView {
    public HuiHorizontalCalendarView(Context context) {
        super(context);
    }

    public HuiHorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HuiHorizontalCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDateClicked(CalendarDay calendarDay, boolean selected) {
        // Mode 1 clears, selects through the override below (which also moves the current date),
        // notifies listeners and skips the base handling; other modes use the base behaviour.
        if (mSelectionMode == 1) {
            clearSelection();
            setDateSelected(calendarDay, true);
            dispatchOnDateSelected(calendarDay, true);
            return;
        }

        super.onDateClicked(calendarDay, selected);
    }

    @Override
    public void setDateSelected(CalendarDay day, boolean selected) {
        super.setDateSelected(day, selected);
        setCurrentDate(day);
    }
}
