/*
 * Shows a vertical calendar in a bottom sheet for picking a start and end date. newInstance stores
 * the listener and the initial range on the instance. onCreateView passes that range to the
 * calendar, using today for any missing end, and wires the confirm action so the chosen range
 * reaches the listener before the sheet closes. onCreateDialog removes the dim behind the sheet
 * and sets system bar flags, and onResume opens the sheet to full height each time the fragment
 * resumes.
 */
package com.norbelia.rx_base.widget.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norbelia.rx_base.R;
import com.norbelia.rx_base.widget.calendar.HuiVerticalCalendarView;
import com.norbelia.rx_base.widget.calendar.data.CalendarDay;

/**
 * 日历选择弹窗
 */
public class CalendarVerBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Created in onCreateView, so it is null until the view exists.
     */
    private HuiVerticalCalendarView mCalendarView;
    private OnDateSelectedListener mListener;
    /**
     * Initial range from newInstance; either end may be null, and then today is used in its place.
     */
    private CalendarDay mSelectStartDate;
    private CalendarDay mSelectEndDate;

    /**
     * The values are set as plain fields on the new object rather than in an arguments Bundle. The
     * listener may be null, and then confirming only closes the sheet.
     */
    public static CalendarVerBottomSheetFragment newInstance(OnDateSelectedListener listener, CalendarDay selectStartDate, CalendarDay selectEndDate) {
        CalendarVerBottomSheetFragment instance = new CalendarVerBottomSheetFragment();
        instance.mListener = listener;
        instance.mSelectStartDate = selectStartDate;
        instance.mSelectEndDate = selectEndDate;
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The light navigation bar flag needs API 26 and the light status bar flag needs API 23,
        // so each branch sets only the flags its level supports. Below API 23, the default dim and
        // bar appearance stay as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A dim of zero leaves the content behind the sheet undarkened.
            dialog.getWindow().setDimAmount(0f);
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog.getWindow().setDimAmount(0f);
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rx_ver_bottom_sheet_calendar, container, false);

        view.findViewById(R.id.image_patrol_calendar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mCalendarView = view.findViewById(R.id.image_patrol_calendar_view);
        mCalendarView.setConfirmLayoutVisibility(View.VISIBLE);
        mCalendarView.setOnDateSelectedConfirmListener(new HuiVerticalCalendarView.OnDateSelectedConfirmListener() {
            @Override
            public void onDateSelectedConfirm(CalendarDay startDate, CalendarDay endDate) {
                // The listener runs before dismiss, so it gets the range while the sheet is still
                // attached.
                if (mListener != null) {
                    mListener.dateSelected(startDate, endDate);
                }
                dismiss();
            }
        });

        // Each missing end falls back to today separately. For example, a start of the 3rd with no
        // end gives the range from the 3rd to today.
        mCalendarView.setDateRangeSelected(mSelectStartDate == null ? CalendarDay.today() : mSelectStartDate,
                mSelectEndDate == null ? CalendarDay.today() : mSelectEndDate);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        // getDialog is checked before the cast, so nothing happens if it is not a
        // BottomSheetDialog.
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
            BottomSheetBehavior<FrameLayout> behavior = bottomSheetDialog.getBehavior();
            // Skipping the collapsed state and expanding on every resume opens the sheet at full
            // height. A downward drag then hides it instead of stopping half way.
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Receives the confirmed range, just before the sheet is dismissed.
     */
    public interface OnDateSelectedListener {
        void dateSelected(CalendarDay selectStartDate, CalendarDay selectEndDate);
    }
}
