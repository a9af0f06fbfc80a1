/*
 * Bottom sheet that shows the horizontal calendar with an optional preselected day and reports a
 * single tap to the caller before closing. newInstance sets the listener and the preselected day
 * as plain fields. Every tap dismisses the sheet, and a tap on the preselected day is reported as
 * deselected.
 */
package com.norbelia.register.register.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norbelia.register.R;
import com.norbelia.register.widget.HuiHorizontalCalendarView;
import com.norbelia.rx_base.widget.calendar.OnDateSelectedListener;
import com.norbelia.rx_base.widget.calendar.data.CalendarDay;

/**
 * 日期选择页面
 */
public class CalendarlSelectBottomSheetFragment extends BottomSheetDialogFragment {
    private OnDateSelectedListener mListener;
    private CalendarDay mSelectDate;

    /**
     * Either argument may be null. A null day shows no selection, and a null listener makes a tap
     * only dismiss the sheet.
     */
    public static CalendarlSelectBottomSheetFragment newInstance(OnDateSelectedListener listener, CalendarDay calendarDay) {
        CalendarlSelectBottomSheetFragment fragment = new CalendarlSelectBottomSheetFragment();
        fragment.mListener = listener;
        fragment.mSelectDate = calendarDay;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zx_bottom_sheet_calendar, container, false);
        HuiHorizontalCalendarView calendarView = view.findViewById(R.id.bottom_sheet_calender);
        if (mSelectDate != null) {
            // Clears any earlier selection so only the given day is marked.
            calendarView.clearSelection();
            calendarView.setDateSelected(mSelectDate, true);
        }
        calendarView.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(CalendarDay date, boolean selected) {
                if (mListener == null) {
                    dismiss();
                    return;
                }
                // Days are matched on year, month and day, not object identity. A tap on the
                // preselected day is reported with false; any other day passes on the calendar's
                // own selected flag.
                if (mSelectDate != null && date.getYear() == mSelectDate.getYear()
                        && date.getMonth() == mSelectDate.getMonth()
                        && date.getDay() == mSelectDate.getDay()) {
                    mListener.onDateSelected(date, false);
                    dismiss();
                } else {
                    mListener.onDateSelected(date, selected);
                    dismiss();
                }
            }
        });
        return view;
    }
}
