/*
 * Shows a TimeSelectView inside a full-width popup whose height the caller chooses, and reports
 * the chosen range only when the confirm button is pressed. The inner view's listener keeps
 * startTime and endTime current as its wheels stop. The confirm click passes those fields to the
 * outer listener and then dismisses. A tap on the content root dismisses without reporting
 * anything.
 */
package com.norbelia.rx_base.widget.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norbelia.rx_base.R;
import com.norbelia.rx_base.widget.calendar.data.CalendarDay;

public class TimeSelectPopupWindow extends PopupWindow{
    private final Context context;

    private CalendarDay startTime;

    private CalendarDay endTime;

    private TimeSelectView timeSelectView;

    private TimeSelectView.OnSelectTimeListener onTimeSelectListener;

    public TimeSelectPopupWindow(Context context,CalendarDay startTime,CalendarDay endTime,int height) {
        super(context);
        this.context = context;
        this.startTime = startTime;
        this.endTime = endTime;
        initView(height);
    }

    /**
     * This can be set after construction, because the confirm click reads the field at the moment
     * it is clicked.
     */
    public void setOnTimeSelectListener(TimeSelectView.OnSelectTimeListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    private void initView(int height) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.rx_time_select_popup_layout,null);
        timeSelectView = (TimeSelectView) contentView.findViewById(R.id.time_select_view);
        // Both constructor arguments must be non-null, since getTimeString is called on each here.
        timeSelectView.setCurrentTime(startTime.getTimeString(),endTime.getTimeString());
        timeSelectView.setOnSelectTimeListener(new TimeSelectView.OnSelectTimeListener() {
            @Override
            public void onSelectTime(CalendarDay start, CalendarDay end) {
                // These fields are overwritten each time a wheel stops. Confirm therefore reports
                // the last stopped values, or the constructor values if no wheel moved.
                startTime = start;
                endTime = end;
            }
        });
        contentView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, confirm only dismisses the popup.
                if (onTimeSelectListener != null) {
                    onTimeSelectListener.onSelectTime(startTime,endTime);
                }
                dismiss();
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        setOutsideTouchable(true);
        setFocusable(true);
        setContentView(contentView);
    }
}
