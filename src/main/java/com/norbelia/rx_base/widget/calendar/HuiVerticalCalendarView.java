/*
 * Stacks a weekday row, a scrolling column of thirteen month grids ending with the current month,
 * and a confirm bar that starts hidden. All grids share one callback, onDayClick, and one
 * selection list, so a range can start in one month and end in another; refresh repaints every
 * grid and the range text after each change. The months are fixed once in the constructor from
 * today's date. The confirm button hands the ordered range to the listener and does nothing while
 * no day is chosen.
 */
package com.norbelia.rx_base.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norbelia.rx_base.widget.calendar.data.CalendarDay;
import com.norbelia.rx_base.widget.calendar.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The last twelve months and the current one, stacked and scrolled vertically, for picking a
 * date range; the confirm bar below shows the range and hands it on.
 */
public class HuiVerticalCalendarView extends LinearLayout {
    /**
     * Twelve past months plus the current one.
     */
    private static final int MONTHS = 13;

    private final List<MonthGrid> mMonths = new ArrayList<>();
    /**
     * At most two days, in tap order; getDateRange puts them in date order.
     */
    private final List<CalendarDay> mSelected = new ArrayList<>();
    private final ScrollView mScrollView;
    private final LinearLayout mConfirmLayout;
    private final TextView mRangeText;
    private OnDateSelectedConfirmListener mConfirmListener;
    /**
     * True once the range is finished, either by a second tap or by a preset; the next tap then
     * starts a new range.
     */
    private boolean mRangeComplete;

    public interface OnDateSelectedConfirmListener {
        void onDateSelectedConfirm(CalendarDay startDate, CalendarDay endDate);
    }

    public HuiVerticalCalendarView(Context context) {
        this(context, null);
    }

    public HuiVerticalCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HuiVerticalCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        addView(MonthGrid.weekHeader(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mScrollView = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        CalendarDay today = CalendarDay.today();
        // Months counted from year zero: for March 2024 last is 2024 * 12 + 2 = 24290, and the
        // loop starts at 24278, which is March 2023.
        int last = today.getYear() * 12 + today.getMonth();
        for (int index = last - MONTHS + 1; index <= last; index++) {
            TextView title = new TextView(context);
            title.setText(String.format(Locale.CHINA, "%d年%d月", index / 12, index % 12 + 1));
            title.setTextColor(ColorUtils.getNeutral(context));
            title.setPadding(30, 20, 30, 10);
            content.addView(title);
            // Each grid is given its month once here and never changes month afterwards.
            MonthGrid grid = new MonthGrid(context, this::onDayClick);
            grid.setMonth(index / 12, index % 12);
            mMonths.add(grid);
            content.addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mScrollView.addView(content);
        // Height 0 with weight 1 lets the scroll area take whatever space the weekday row and
        // confirm bar leave.
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mConfirmLayout = new LinearLayout(context);
        mConfirmLayout.setGravity(Gravity.CENTER_VERTICAL);
        mRangeText = new TextView(context);
        mRangeText.setPadding(30, 20, 30, 20);
        mRangeText.setTextColor(ColorUtils.getNeutral1(context));
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setTextColor(Color.WHITE);
        confirm.setBackgroundColor(ColorUtils.getBrand(context));
        confirm.setPadding(60, 20, 60, 20);
        confirm.setOnClickListener(v -> confirm());
        mConfirmLayout.addView(mRangeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mConfirmLayout.addView(confirm, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Hidden until a caller uses setConfirmLayoutVisibility.
        mConfirmLayout.setVisibility(GONE);
        addView(mConfirmLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refresh();
        // Posted so the scroll runs once the view is attached and laid out, leaving the current
        // month, the last grid, in view.
        mScrollView.post(() -> mScrollView.fullScroll(ScrollView.FOCUS_DOWN));
    }

    public void setConfirmLayoutVisibility(int visibility) {
        mConfirmLayout.setVisibility(visibility);
    }

    public void setOnDateSelectedConfirmListener(OnDateSelectedConfirmListener listener) {
        mConfirmListener = listener;
    }

    public void setDateRangeSelected(CalendarDay start, CalendarDay end) {
        mSelected.clear();
        if (start != null) {
            mSelected.add(start);
        }
        if (end != null && !end.equals(start)) {
            mSelected.add(end);
        }
        // A preset with at least one day counts as finished, so the next tap begins a new range
        // instead of adding an end.
        mRangeComplete = !mSelected.isEmpty();
        refresh();
    }

    /**
     * First and last day of the range, earlier first; one day gives a one-day range.
     */
    private CalendarDay[] getDateRange() {
        if (mSelected.isEmpty()) {
            return new CalendarDay[]{null, null};
        }
        CalendarDay a = mSelected.get(0);
        CalendarDay b = mSelected.size() > 1 ? mSelected.get(1) : a;
        // Taps on the 20th and then the 4th give the range 4th to 20th; a single day gives that
        // day twice.
        return a.isAfter(b) ? new CalendarDay[]{b, a} : new CalendarDay[]{a, b};
    }

    /**
     * The first tap starts a new range, the second ends it (the same day twice: a one-day range).
     */
    private void onDayClick(CalendarDay day) {
        // First tap, or any tap after a finished range: the tapped day alone becomes the new
        // start.
        if (mRangeComplete || mSelected.isEmpty()) {
            mSelected.clear();
            mSelected.add(day);
            mRangeComplete = false;
        } else {
            // Tapping the start again adds nothing but still finishes the range, which makes it a
            // one-day range.
            if (!day.equals(mSelected.get(0))) {
                mSelected.add(day);
            }
            mRangeComplete = true;
        }
        refresh();
    }

    private void confirm() {
        CalendarDay[] range = getDateRange();
        // With no day chosen the listener is not called.
        if (range[0] == null) {
            return;
        }
        if (mConfirmListener != null) {
            mConfirmListener.onDateSelectedConfirm(range[0], range[1]);
        }
    }

    private void refresh() {
        for (MonthGrid grid : mMonths) {
            // Every grid gets range true, and each grid paints only the cells of its own month, so
            // a range spanning months shows its tint across all grids in between.
            grid.showSelection(mSelected, true);
        }
        CalendarDay[] range = getDateRange();
        // Shows a placeholder while nothing is chosen, otherwise for example 2024/03/04 -
        // 2024/03/20; a single day shows the same date on both sides.
        mRangeText.setText(range[0] == null ? "请选择日期"
                : range[0].getDateString("/") + " - " + range[1].getDateString("/"));
    }
}
