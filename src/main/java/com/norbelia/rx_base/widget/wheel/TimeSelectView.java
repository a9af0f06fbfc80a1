/*
 * Lays out four wheels for start and end hour and minute, each backed by a zero-padded numeric
 * adapter, plus a title row that shows the range as text. The constructor runs initView and then
 * initData, so the adapters exist before the public setCurrentTime reads them for the title.
 * onStop is the listener callback shared by all four wheels: it reads every position into
 * CalendarDay objects for today and passes them to the outer listener. Tapping the title toggles
 * the wheel panel while isTimeValid is true.
 */
package com.norbelia.rx_base.widget.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.rx_base.R;
import com.norbelia.rx_base.widget.calendar.data.CalendarDay;
import com.norbelia.rx_base.widget.wheel.adapters.NumericWheelAdapter;
import com.norbelia.rx_base.widget.wheel.listener.OnWheelChangedListener;

public class TimeSelectView extends LinearLayout implements OnWheelChangedListener {


    //单时间选择（single time selection）
    public static final int TYPE_SINGLE = 1;
    //时间段的范围选择（time range selection）
    public static final int TYPE_RANG = 2;

    private IOSWheelView iwvStartHour;//时间-时（time-hour）
    private IOSWheelView iwvStartMinute;//时间-分（time-minute）
    private IOSWheelView iwvEndHour;//时间-时（time-hour）
    private IOSWheelView iwvEndMinute;//时间-分（time-minute）
    private TextView tvTime;//标题时间（title time）
    private ImageView ivArrow;//箭头（arrow）
    private LinearLayout llTimePick;//时间选择布局（time selection layout）
    private String showTime;//标题时间的时间处理（title time time processing）


    private boolean isTimeValid = true;//时间是否合法（Is the time valid）

    private Context mContext;
    private OnSelectTimeListener mOnSelectTimeListener;


    /**
     * The initializer runs after the LinearLayout super call but before initView. initView
     * therefore sees 1 (TYPE_SINGLE) and hides the end wheels.
     */
    private int selectType = 1;//选择类型(时间段 time range ，单时间 single time ) | Select type (Time Range, single time)

    private NumericWheelAdapter mAdapterStartHour;//开始小时的
    private NumericWheelAdapter mAdapterStartMinute;
    private NumericWheelAdapter mAdapterEndHour;//结束小时的
    private NumericWheelAdapter mAdapterEndMinute;

    public TimeSelectView(Context context) {
        this(context, null);
    }

    public TimeSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Inflating with this as the root attaches the layout's views, so the findViewById calls
        // in initView can find the wheels.
        inflate(context, R.layout.rx_timecalendar_view_time_range, this);
        initView();
        // initData must follow initView, because it sets adapters on the wheel fields that
        // initView assigns.
        initData();
    }

    public void setOnSelectTimeListener(OnSelectTimeListener onSelectTimeListener) {
        mOnSelectTimeListener = onSelectTimeListener;
    }

    /**
     * 初始化view（init view）
     */
    private void initView() {
        LinearLayout llTimeTitle = (LinearLayout) findViewById(R.id.ll_time_title);
        llTimePick = (LinearLayout) findViewById(R.id.ll_time_pick);
        iwvStartHour = (IOSWheelView) findViewById(R.id.iwv_start_hour);
        iwvEndHour = (IOSWheelView) findViewById(R.id.iwv_end_hour);
        iwvStartMinute = (IOSWheelView) findViewById(R.id.iwv_start_minute);
        iwvEndMinute = (IOSWheelView) findViewById(R.id.iwv_end_minute);
        tvTime = (TextView) findViewById(R.id.tv_time);
        ivArrow = (ImageView) findViewById(R.id.iv_arrow);

        // End wheel visibility is set here from the default selectType and again in setSelectType.
        iwvEndHour.setVisibility(selectType == TYPE_SINGLE ? GONE : VISIBLE);
        iwvEndMinute.setVisibility(selectType == TYPE_SINGLE ? GONE : VISIBLE);

        llTimeTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTimeValid) {
                    llTimePick.setVisibility(llTimePick.getVisibility() == VISIBLE ? GONE : VISIBLE);
                    // partialShow is read after the toggle, so it is true when the panel has just
                    // opened, and then the title gets the brand color.
                    boolean partialShow = llTimePick.getVisibility() == VISIBLE;
                    tvTime.setTextColor(getResources().getColor(partialShow ? R.color.rx_brand_color : R.color.rx_color_666666));
                }
            }
        });
    }

    /**
     * 设置当前选择的时间
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    public void setCurrentTime(String startTime, String endTime) {
        // TextUtils.isEmpty also treats null as empty, so a missing string leaves the wheels and
        // title unchanged.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return;
        }
        int startHour = 0;
        int startMinute = 0;
        int endHour = 0;
        int endMinute = 0;

        if (!(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime))) {
            // A string without a colon keeps 0 for its hour and minute: "9:30" gives 9 and 30,
            // while "930" gives 0 and 0. Integer.parseInt throws NumberFormatException on
            // non-numeric parts.
            if (startTime.split(":").length > 1) {
                startHour = Integer.parseInt(startTime.split(":")[0]);
                startMinute = Integer.parseInt(startTime.split(":")[1]);
            }
            if (endTime.split(":").length > 1) {
                endHour = Integer.parseInt(endTime.split(":")[0]);
                endMinute = Integer.parseInt(endTime.split(":")[1]);
            }
        }

        // Each adapter starts at 0, so a parsed value is also its item index: hour 9 selects item
        // 9, shown as "09".
        iwvStartHour.setCurrentItem(startHour);
        iwvStartMinute.setCurrentItem(startMinute);

        iwvEndHour.setCurrentItem(endHour);
        iwvEndMinute.setCurrentItem(endMinute);
        // The title is built from adapter text, giving zero-padded fields such as "09:30 - 18:05".
        // Both ends are shown whatever selectType is.
        showTime = mAdapterStartHour.getItemText(startHour) + ":" + mAdapterStartMinute.getItemText(startMinute) + " - " +
                mAdapterEndHour.getItemText(endHour) + ":" + mAdapterEndMinute.getItemText(endMinute);
        tvTime.setText(showTime);
    }

    /**
     * 初始化时间选择数据（init time selection data）
     */
    private void initData() {

        // Hours run 0 to 23 and minutes 0 to 59, and start and end each get their own adapter
        // instance.
        mAdapterStartHour = new NumericWheelAdapter(mContext, 0, 23, "%02d");
        mAdapterEndHour = new NumericWheelAdapter(mContext, 0, 23, "%02d");

        mAdapterStartMinute = new NumericWheelAdapter(mContext, 0, 59, "%02d");
        mAdapterEndMinute = new NumericWheelAdapter(mContext, 0, 59, "%02d");

        iwvStartHour.setAdapter(mAdapterStartHour);
        iwvStartMinute.setAdapter(mAdapterStartMinute);
        iwvEndMinute.setAdapter(mAdapterEndMinute);
        iwvEndHour.setAdapter(mAdapterEndHour);

        iwvStartHour.setCurrentItem(0);
        iwvStartMinute.setCurrentItem(0);

        // The default range is the whole day, 00:00 to 23:59, until setCurrentTime replaces it.
        iwvEndHour.setCurrentItem(23);
        iwvEndMinute.setCurrentItem(59);

        // Cyclic mode skips the end-bounce that the scroll timer tasks apply to non-cyclic wheels.
        iwvStartMinute.setCyclic(true);
        iwvEndMinute.setCyclic(true);
        iwvStartHour.setCyclic(true);
        iwvEndHour.setCyclic(true);

        // One listener serves all four wheels, and onStop rereads every wheel whichever one
        // stopped.
        iwvStartHour.setOnWheelChangedListener(this);
        iwvStartMinute.setOnWheelChangedListener(this);

        iwvEndHour.setOnWheelChangedListener(this);
        iwvEndMinute.setOnWheelChangedListener(this);
    }

    /**
     * 设置时间选择的模式,可单选，范围选择（set calendar mode,single and range is optional ）
     *
     * @param selectType 模式（mode）
     */
    public void setSelectType(int selectType) {
        // Stores the value and updates the end wheels' visibility.
        this.selectType = selectType;
        // Only visibility changes; onStop still reads and reports the hidden end wheels.
        iwvEndHour.setVisibility(selectType == TYPE_SINGLE ? GONE : VISIBLE);
        iwvEndMinute.setVisibility(selectType == TYPE_SINGLE ? GONE : VISIBLE);
    }


    @Override
    public void onChanged(View view, int oldValue, int newValue) {
    }

    @Override
    public void onStop(View view) {
        int startHour = getTimePosition(iwvStartHour);
        int startMinute = getTimePosition(iwvStartMinute);
        int endHour = getTimePosition(iwvEndHour);
        int endMinute = getTimePosition(iwvEndMinute);

        // With no listener set, the positions are read but nothing is reported.
        if (mOnSelectTimeListener != null) {
            // Each stop builds fresh CalendarDay objects for today with only hour and minute taken
            // from the wheels. Start and end are passed as read, without being compared.
            CalendarDay start = CalendarDay.today();
            start.setHourOfDay(startHour);
            start.setMinute(startMinute);

            CalendarDay end = CalendarDay.today();
            end.setHourOfDay(endHour);
            end.setMinute(endMinute);
            mOnSelectTimeListener.onSelectTime(start, end);
        }
    }

    /**
     * Called from onStop with both times each time a wheel stops, also in single mode where the
     * end wheels are hidden.
     */
    public interface OnSelectTimeListener {
        /**
         * 时间改变监听（on Time changed listener）
         *
         * @param startTime 开始时间（start time）
         * @param endTime   结束时间（end time）
         */
        void onSelectTime(CalendarDay startTime, CalendarDay endTime);
    }

    /**
     * 获取wheelview当前的position（get current wheelview position）
     *
     * @param wheelView wheelview
     * @return position or -1
     */
    private int getTimePosition(IOSWheelView wheelView) {
        // -1 is returned only for a null wheel, and onStop would then pass it on as an hour or
        // minute.
        if (wheelView == null) {
            return -1;
        }
        return wheelView.getCurrentItem();
    }

}
