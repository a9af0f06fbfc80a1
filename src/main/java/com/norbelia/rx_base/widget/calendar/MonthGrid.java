/*
 * Builds once a six-by-seven table of TextView cells and reuses it for any month: setMonth
 * rewrites each cell's text and CalendarDay tag, and showSelection repaints colours from a
 * selection list. The tag ties a cell to its date: taps, highlighting and blank-cell handling all
 * read it, so a cell without a tag counts as outside the month. Until setMonth runs every cell is
 * blank and ignores taps.
 */
package com.norbelia.rx_base.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.rx_base.widget.calendar.data.CalendarDay;
import com.norbelia.rx_base.widget.calendar.utils.ColorUtils;

import java.util.Calendar;
import java.util.List;

/**
 * One month as six rows of seven day cells, Sunday first. Cells of the selected days take the
 * brand colour; cells between the first two selected days (range mode) a light tint.
 */
class MonthGrid extends LinearLayout {

    interface OnDayClickListener {
        void onDayClick(CalendarDay day);
    }

    /**
     * 42 cells cover any month: the largest offset, 6, plus 31 days needs 37 cells.
     */
    private final TextView[] cells = new TextView[42];
    private int year;
    private int month;

    MonthGrid(Context context, final OnDayClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        // Fixed 40 dp row height, converted to pixels for this screen.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < 7; c++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                // The tag is read at tap time, so one listener per cell keeps working after
                // setMonth changes dates; blank cells have no tag and report nothing.
                cell.setOnClickListener(v -> {
                    Object tag = v.getTag();
                    if (tag instanceof CalendarDay) {
                        listener.onDayClick((CalendarDay) tag);
                    }
                });
                cells[r * 7 + c] = cell;
                row.addView(cell, new LayoutParams(0, height, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    static LinearLayout weekHeader(Context context) {
        LinearLayout row = new LinearLayout(context);
        String[] names = {"日", "一", "二", "三", "四", "五", "六"};
        for (String name : names) {
            TextView t = new TextView(context);
            t.setGravity(Gravity.CENTER);
            t.setText(name);
            t.setTextColor(ColorUtils.getNeutral3(context));
            row.addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    int getYear() {
        return year;
    }

    int getMonth() {
        return month;
    }

    /**
     * Fills cells from the weekday of the 1st and shows the sixth row only when the month reaches
     * into it; a 31-day month starting on Friday needs 5 + 31 = 36 cells, so it is shown, while a
     * 30-day month starting on Sunday needs 30 and hides it.
     */
    void setMonth(int year, int month) {
        this.year = year;
        this.month = month;
        Calendar c = Calendar.getInstance();
        // clear drops the current time fields, so only the year, month and day set next matter.
        c.clear();
        c.set(year, month, 1);
        // DAY_OF_WEEK is absolute, so Sunday gives 0 and Wednesday gives 3, matching the
        // Sunday-first weekHeader.
        int offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            // With offset 3, cells 0 to 2 give d below 1 and stay blank, and cell 3 holds the 1st.
            int d = i - offset + 1;
            TextView cell = cells[i];
            if (d >= 1 && d <= days) {
                cell.setText(String.valueOf(d));
                cell.setTag(CalendarDay.from(year, month, d));
                cell.setClickable(true);
            } else {
                cell.setText("");
                cell.setTag(null);
                cell.setClickable(false);
            }
        }
        ((LinearLayout) cells[35].getParent()).setVisibility(offset + days > 35 ? VISIBLE : GONE);
    }

    void showSelection(List<CalendarDay> selected, boolean range) {
        // Only the first two entries are range ends, placed in date order so either tap order
        // works.
        CalendarDay first = selected.size() > 0 ? selected.get(0) : null;
        CalendarDay second = selected.size() > 1 ? selected.get(1) : null;
        CalendarDay low = first;
        CalendarDay high = second;
        if (first != null && second != null && first.isAfter(second)) {
            low = second;
            high = first;
        }
        Context context = getContext();
        for (TextView cell : cells) {
            Object tag = cell.getTag();
            if (!(tag instanceof CalendarDay)) {
                cell.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            CalendarDay day = (CalendarDay) tag;
            boolean isSelected = selected.contains(day);
            // Strictly between the ends, so the ends keep the selected colour; with fewer than two
            // days nothing is tinted.
            boolean inRange = range && low != null && high != null && day.isAfter(low) && day.isBefore(high);
            cell.setSelected(isSelected);
            // The selected colour wins over the tint, and cells outside both get their default
            // look back.
            if (isSelected) {
                cell.setBackgroundColor(ColorUtils.getBrand(context));
                cell.setTextColor(Color.WHITE);
            } else if (inRange) {
                cell.setBackgroundColor(ColorUtils.getNeutral8(context));
                cell.setTextColor(ColorUtils.getNeutral(context));
            } else {
                cell.setBackgroundColor(Color.TRANSPARENT);
                cell.setTextColor(ColorUtils.getNeutral(context));
            }
        }
    }
}
