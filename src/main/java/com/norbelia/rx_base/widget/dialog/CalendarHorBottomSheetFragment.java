/*
 * Bottom sheet for picking a date range on a horizontal calendar plus a start and an end time,
 * then reporting both through OnDateSelectedListener. newInstance seeds the selected dates and the
 * two time fields with the same objects. Calendar clicks replace the dates, the time popup
 * replaces the time fields, and initTime refreshes the four labels from that shared state after
 * each change. On submit, hour and minute are copied from the time fields onto the date objects,
 * then the listener is called and the sheet dismissed. onResume forces the sheet open fully
 * expanded.
 */
package com.norbelia.rx_base.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norbelia.rx_base.R;
import com.norbelia.rx_base.widget.calendar.HuiHorizontalCalendarView;
import com.norbelia.rx_base.widget.calendar.OnDateClickListener2;
import com.norbelia.rx_base.widget.calendar.data.CalendarDay;
import com.norbelia.rx_base.widget.wheel.TimeSelectPopupWindow;
import com.norbelia.rx_base.widget.wheel.TimeSelectView;

import java.util.List;

public class CalendarHorBottomSheetFragment extends BottomSheetDialogFragment {
    private HuiHorizontalCalendarView mCalendarView;
    private TextView mStartDate,mStartTime,mEndDate,mEndTime;
    /**
     * Range shown on the calendar; replaced whenever the user taps dates.
     */
    private CalendarDay mSelectStartDate;
    private CalendarDay mSelectEndDate;

    /**
     * Hold the chosen times; they start as the very objects passed as dates, so the time labels
     * first show those dates' times.
     */
    private CalendarDay mOriStartTime;
    private CalendarDay mOriEndTime;
    private View mRootContainer;

    public static CalendarHorBottomSheetFragment newInstance(OnDateSelectedListener listener, CalendarDay selectStartDate, CalendarDay selectEndDate) {
        CalendarHorBottomSheetFragment fragment = new CalendarHorBottomSheetFragment();
        fragment.mListener = listener;
        fragment.mSelectStartDate = selectStartDate;
        fragment.mSelectEndDate = selectEndDate;

        fragment.mOriStartTime = selectStartDate;
        fragment.mOriEndTime = selectEndDate;
        return fragment;
    }

    private OnDateSelectedListener mListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rx_hor_bottom_sheet_calendar, container, false);
        mCalendarView = rootView.findViewById(R.id.image_patrol_calendar_view);
        mCalendarView.setSelectionMode(2);

        mStartDate = rootView.findViewById(R.id.date_start);
        mStartTime = rootView.findViewById(R.id.time_start);
        mEndDate = rootView.findViewById(R.id.date_end);
        mEndTime = rootView.findViewById(R.id.time_end);
        mRootContainer = rootView.findViewById(R.id.container);

        // The preset range is pushed to the calendar before any click listener is attached.
        mCalendarView.setSelectedDate(mSelectStartDate,mSelectEndDate);

        mEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A time can only be picked once the matching date exists; argument 1 selects the
                // end time.
                if (mSelectEndDate == null){
                    Toast.makeText(requireActivity(),"请先选择日期",Toast.LENGTH_SHORT).show();
                    return;
                }

                showTimePicker(1);
            }
        });

        mStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectStartDate == null){
                    Toast.makeText(requireActivity(),"请先选择日期",Toast.LENGTH_SHORT).show();
                    return;
                }

                showTimePicker(0);
            }
        });

        mCalendarView.setOnDateClickListener(new OnDateClickListener2() {
            @Override
            public void onDateClickListener() {
                List<CalendarDay> dateList = mCalendarView.getSelectedDates();
                // A single tapped date makes a one-day range; the end is built with
                // CalendarDay.from from the same day's Calendar.
                if (dateList.size() == 1){
                    mSelectStartDate = dateList.get(0);
                    mSelectEndDate = CalendarDay.from(dateList.get(0).getCalendar());
                }else if (dateList.size() > 1){
                    if (dateList.get(0).isAfter(dateList.get(1))){
                        mSelectStartDate = dateList.get(1);
                        mSelectEndDate = dateList.get(0);
                    }else {
                        mSelectStartDate = dateList.get(0);
                        mSelectEndDate = dateList.get(1);
                    }
                }

                // Labels refresh after every tap, and the chosen times are kept.
                initTime();
            }
        });

        rootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is submitted without a start date and a start time.
                if (mSelectStartDate == null || mOriStartTime == null){
                    return;
                }

                // Read before the start date is modified, so these stay the original end values
                // even if mOriEndTime is the same object as mSelectStartDate.
                int endHour = mOriEndTime != null ? mOriEndTime.getHourOfDay() : 0;
                int endMinute = mOriEndTime != null ? mOriEndTime.getMinute() : 0;
                mSelectStartDate.setHourOfDay(mOriStartTime.getHourOfDay());
                mSelectStartDate.setMinute(mOriStartTime.getMinute());

                // Here the start date already carries its new time, but nothing is reported and
                // the sheet stays open.
                if (mSelectEndDate == null || mOriEndTime == null){
                    return;
                }
                mSelectEndDate.setHourOfDay(endHour);
                mSelectEndDate.setMinute(endMinute);

                if (mListener != null){
                    mListener.dateSelected(mSelectStartDate,mSelectEndDate);
                }

                // Dismissed only after the listener has been given the range.
                dismiss();
            }
        });

        initTime();

        return rootView;
    }

    /**
     * A null field shows placeholder text; dates are formatted with "-" as separator.
     */
    private void initTime(){
        if (mSelectStartDate != null){
            mStartDate.setText(mSelectStartDate.getDateString("-"));
        }else {
            mStartDate.setText("选择日期");
        }

        if (mSelectEndDate != null){
            mEndDate.setText(mSelectEndDate.getDateString("-"));
        }else {
            mEndDate.setText("选择日期");
        }

        if (mOriStartTime != null){
            mStartTime.setText(mOriStartTime.getTimeString());
        }else {
            mStartTime.setText("选择时间");
        }

        if (mOriEndTime != null){
            mEndTime.setText(mOriEndTime.getTimeString());
        }else {
            mEndTime.setText("选择时间");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 直接展开 BottomSheet
        Dialog dialog = getDialog();
        // The instanceof check also skips the step when there is no dialog yet.
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
            BottomSheetBehavior<FrameLayout> behavior = bottomSheetDialog.getBehavior();
            // Skipping the collapsed state means dragging down hides the sheet instead of leaving
            // it half open.
            behavior.setSkipCollapsed(true); // 禁止折叠
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED); // 设置展开状态
        }
    }

    /**
     * Type 0 edits the start time; any other value edits the end time.
     */
    private void showTimePicker(int type) {
        CalendarDay originTime;
        if (type == 0){
            originTime = mOriStartTime;
        }else {
            originTime = mOriEndTime;
        }

        TimeSelectPopupWindow popupWindow =
                new TimeSelectPopupWindow(requireContext(),originTime,originTime,mRootContainer.getHeight());
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOnTimeSelectListener(new TimeSelectView.OnSelectTimeListener() {
            @Override
            public void onSelectTime(CalendarDay startTime, CalendarDay endTime) {
                if (type == 0){
                    mOriStartTime = startTime;
                }else {
                    // Only the callback's first value is used, for either type.
                    mOriEndTime = startTime;
                }

                // On a one-day range, an end time earlier than the start is swapped, e.g. start
                // 18:00 and end 09:00 become 09:00 to 18:00.
                if (mSelectStartDate.isSameDay(mSelectEndDate)){
                    if (mOriStartTime != null && mOriEndTime != null && mOriEndTime.isTimeBefore(mOriStartTime)){
                        CalendarDay temp = mOriEndTime;
                        mOriEndTime = mOriStartTime;
                        mOriStartTime = temp;
                    }
                }

                initTime();
            }
        });
        // Anchored directly below the container with no offset.
        popupWindow.showAsDropDown(mRootContainer,0,0);
    }

    /**
     * Receives the start and end, each carrying both date and time.
     */
    public interface OnDateSelectedListener{
        void dateSelected(CalendarDay startTime, CalendarDay endTime);
    }
}
