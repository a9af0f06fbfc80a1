/*
 * Builds in code a vertical stack of a header row (previous arrow, month title, next arrow), a
 * Sunday-first weekday row and one MonthGrid, and opens on today's month. mSelectedDates is the
 * only selection state: taps, setDateSelected and setSelectedDate edit it, and each change ends in
 * refresh, which repaints the grid from it. Paging only changes the month the grid shows; the
 * selection survives and is repainted for the new month. After a tap the date-selected listener is
 * told first, then the click listener.
 */
package com.norbelia.rx_base.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.rx_base.widget.calendar.data.CalendarDay;
import com.norbelia.rx_base.widget.calendar.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Month calendar paged with "<" and ">". Selection mode 1 keeps one day; mode 2 keeps up to two
 * days, in the order they were tapped, and tints the days between them.
 */
public class HuiHorizontalCalendarView extends LinearLayout {
    /**
     * Values for setSelectionMode; refresh tints the days between the two ends only when the mode
     * equals SELECTION_MODE_RANGE.
     */
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_RANGE = 2;

    protected int mSelectionMode = SELECTION_MODE_SINGLE;
    /**
     * Selected days in tap order, at most two and without duplicates through the methods below;
     * refresh treats the first two as the range ends in either order.
     */
    private final List<CalendarDay> mSelectedDates = new ArrayList<>();
    private TextView mTitle;
    private MonthGrid mGrid;
    private OnDateClickListener2 mDateClickListener;
    private OnDateSelectedListener mDateSelectedListener;

    public HuiHorizontalCalendarView(Context context) {
        this(context, null);
    }

    public HuiHorizontalCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HuiHorizontalCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = arrow(context, "<");
        prev.setOnClickListener(v -> moveMonth(-1));
        TextView next = arrow(context, ">");
        next.setOnClickListener(v -> moveMonth(1));
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextColor(ColorUtils.getNeutral(context));
        header.addView(prev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(MonthGrid.weekHeader(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The selected flag comes from current membership: tapping an unselected day asks to add
        // it, tapping a selected one asks to drop it.
        mGrid = new MonthGrid(context, day -> onDateClicked(day, !mSelectedDates.contains(day)));
        addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Showing today's month also paints the still-empty selection.
        setCurrentDate(CalendarDay.today());
    }

    private static TextView arrow(Context context, String text) {
        TextView t = new TextView(context);
        t.setText(text);
        // Padding is in raw pixels, not dp.
        t.setPadding(40, 20, 40, 20);
        t.setTextColor(ColorUtils.getBrand(context));
        return t;
    }

    private void moveMonth(int delta) {
        // Counts months from year zero so that stepping across a year boundary needs no special
        // case: January 2024 is 2024, 0, giving 24288, and delta -1 gives 24287, which splits into
        // 2023, 11, that is December 2023.
        int index = mGrid.getYear() * 12 + mGrid.getMonth() + delta;
        showMonth(index / 12, index % 12);
    }

    private void showMonth(int year, int month) {
        // Month is 0-based, so one is added for the title; the fixed Locale keeps the digit
        // formatting the same on every device.
        mTitle.setText(String.format(Locale.CHINA, "%d年%d月", year, month + 1));
        mGrid.setMonth(year, month);
        refresh();
    }

    private void refresh() {
        // In single mode only the selected day is painted; the in-between tint needs range mode.
        mGrid.showSelection(mSelectedDates, mSelectionMode == SELECTION_MODE_RANGE);
    }

    /**
     * Shows the month of the given day.
     */
    public void setCurrentDate(CalendarDay day) {
        if (day != null) {
            showMonth(day.getYear(), day.getMonth());
        }
    }

    /**
     * Changing mode always empties the selection and repaints, so a two-day range never carries
     * into single mode; no listener is told.
     */
    public void setSelectionMode(int mode) {
        mSelectionMode = mode;
        clearSelection();
    }

    public void setOnDateClickListener(OnDateClickListener2 listener) {
        mDateClickListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mDateSelectedListener = listener;
    }

    /**
     * A copy, so callers cannot change the internal list through it.
     */
    public List<CalendarDay> getSelectedDates() {
        return new ArrayList<>(mSelectedDates);
    }

    public void clearSelection() {
        mSelectedDates.clear();
        refresh();
    }

    /**
     * Programmatic change that calls no listener. A null day is ignored. Selecting a day already
     * held, or deselecting one not held, changes nothing but still repaints. In single mode, or
     * when two days are already held, a new day replaces them: holding the 3rd and 9th and
     * selecting the 12th leaves only the 12th.
     */
    public void setDateSelected(CalendarDay day, boolean selected) {
        if (day == null) {
            return;
        }
        if (selected && !mSelectedDates.contains(day)) {
            if (mSelectionMode == SELECTION_MODE_SINGLE || mSelectedDates.size() >= 2) {
                mSelectedDates.clear();
            }
            mSelectedDates.add(day);
        } else if (!selected) {
            mSelectedDates.remove(day);
        }
        refresh();
    }

    /**
     * Range mode preset: start and end selected (one day when both are the same), the start's
     * month shown.
     */
    public void setSelectedDate(CalendarDay start, CalendarDay end) {
        mSelectedDates.clear();
        if (start != null) {
            mSelectedDates.add(start);
        }
        // An end on the same day as the start is skipped, since CalendarDay equality ignores the
        // time, so one day is never stored twice.
        if (end != null && !end.equals(start)) {
            mSelectedDates.add(end);
        }
        // setCurrentDate repaints through showMonth; the else branch repaints when no month change
        // happens.
        if (start != null) {
            setCurrentDate(start);
        } else {
            refresh();
        }
    }

    /**
     * A tap on a day. Single mode: that day becomes the selection. Range mode: a selected day is
     * dropped, a third day starts a new range.
     */
    protected void onDateClicked(CalendarDay calendarDay, boolean selected) {
        // In single mode a tap on the day already selected keeps it selected, and the listener
        // receives true.
        if (mSelectionMode == SELECTION_MODE_SINGLE) {
            mSelectedDates.clear();
            mSelectedDates.add(calendarDay);
            selected = true;
        } else if (!selected) {
            mSelectedDates.remove(calendarDay);
        } else {
            // A third day starts over: holding the 5th and 9th, a tap on the 12th leaves only the
            // 12th.
            if (mSelectedDates.size() >= 2) {
                mSelectedDates.clear();
            }
            mSelectedDates.add(calendarDay);
        }
        refresh();
        // Listeners run after the repaint, so getSelectedDates and the grid already show the new
        // state when they are called.
        dispatchOnDateSelected(calendarDay, selected);
        if (mDateClickListener != null) {
            mDateClickListener.onDateClickListener();
        }
    }

    /**
     * Protected so a subclass can change how selection events are delivered; without a listener
     * nothing happens.
     */
    protected void dispatchOnDateSelected(CalendarDay day, boolean selected) {
        if (mDateSelectedListener != null) {
            mDateSelectedListener.onDateSelected(day, selected);
        }
    }
}
