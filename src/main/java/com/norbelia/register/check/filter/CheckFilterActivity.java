/*
 * Lets the user pick a date range and a visit reason for filtering the check list, then returns
 * them to the caller as activity result extras. The starting range and reason arrive under the
 * same extra keys that the result uses, so a caller can reopen the screen with its current filter.
 * Reason choices come from VisitReasonManager's cache. When the cache is empty, they come from a
 * network request that fills both this screen's list and the cache.
 */
package com.norbelia.register.check.filter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.internal.LinkedTreeMap;
import com.norbelia.register.R;
import com.norbelia.register.api.RegisterApi;
import com.norbelia.register.check.handle.CheckHandleActivity;
import com.norbelia.register.check.handle.RefuseReasonSelectedDialog;
import com.norbelia.register.entry.response.ReasonBean;
import com.norbelia.rx_base.base.BaseActivity;
import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.widget.calendar.data.CalendarDay;
import com.norbelia.rx_base.widget.calendar.utils.CalendarUtils;
import com.norbelia.rx_base.widget.dialog.CalendarVerBottomSheetFragment;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CheckFilterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys shared by the incoming intent and the result intent, so the caller reads the result
     * with these same keys.
     */
    public static final String FILTER_START_TIME = "start_time";
    public static final String FILTER_END_TIME = "end_time";
    public static final String FILTER_REASON = "filter_reason";

    private TextView tvReason;
    private TextView tvTime;

    private CalendarDay mStartTime;
    private CalendarDay mEndTime;

    private ReasonBean mSelectReason;


    /**
     * Backs the reason dialog, whose click positions index directly into this list.
     */
    private List<ReasonBean> mReasonList = new ArrayList<>();


    @Override
    public void createView() {
        setContentView(R.layout.activity_check_filter);

        tvReason = $(R.id.reason);
        tvTime = $(R.id.time_rang);

        // Any of the three extras may be absent, leaving the field null, which setTime and
        // setReason render as the placeholder.
        mStartTime = getIntent().getParcelableExtra(FILTER_START_TIME);
        mEndTime = getIntent().getParcelableExtra(FILTER_END_TIME);
        mSelectReason = (ReasonBean) getIntent().getSerializableExtra(FILTER_REASON);

        tvReason.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        $(R.id.filter_sure).setOnClickListener(this);
        $(R.id.filter_reset).setOnClickListener(this);
    }

    @Override
    public void init() {
        setTime();
        setReason();
    }

    @Override
    public void initEvent() {
        // A cached list is copied in, so clearing this screen's list does not touch the cache. An
        // empty cache triggers a fetch instead, and until that returns the reason dialog is built
        // from an empty list.
        List<ReasonBean> reasonList = VisitReasonManager.getInstance().getVisitReasonList();
        if (reasonList.size() == 0) {
            getVisitReason();
        } else {
            mReasonList.addAll(reasonList);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filter_sure) {
            backToFilter();
        } else if (v.getId() == R.id.filter_reset) {
            // Reset clears all three picks and returns immediately, so the result carries null for
            // each extra under the same RESULT_OK as confirm.
            mSelectReason = null;
            mStartTime = null;
            mEndTime = null;

            backToFilter();

        } else if (v.getId() == R.id.time_rang) {
            // The sheet opens on the current range, and its callback replaces both ends together
            // and then refreshes the label.
            CalendarVerBottomSheetFragment.
                    newInstance(new CalendarVerBottomSheetFragment.OnDateSelectedListener() {
                        @Override
                        public void dateSelected(CalendarDay selectedBeginDate, CalendarDay selectedEndDate) {
                            mStartTime = selectedBeginDate;
                            mEndTime = selectedEndDate;

                            setTime();
                        }
                    }, mStartTime, mEndTime).show(getSupportFragmentManager(), CheckFilterActivity.class.getSimpleName());

        } else if (v.getId() == R.id.reason) {

            RefuseReasonSelectedDialog dialog = RefuseReasonSelectedDialog.build(mReasonList);
            dialog.setTitle("请选择来访事由");
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();

                    // The position indexes mReasonList, the same list the dialog was built from.
                    mSelectReason = mReasonList.get(position);

                    setReason();
                }
            });
            dialog.show(getSupportFragmentManager(), CheckHandleActivity.class.getSimpleName());
        }
    }

    private void backToFilter() {
        Intent intent = new Intent();
        // Values go in as Parcelable and Serializable extras, matching how createView reads them
        // back.
        intent.putExtra(FILTER_START_TIME, mStartTime);
        intent.putExtra(FILTER_END_TIME, mEndTime);
        intent.putExtra(FILTER_REASON, mSelectReason);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setTime() {
        // Builds the label from whichever ends are set: both give start, dash, end; only a start
        // gives the start alone; only an end gives a leading dash before it. An empty string falls
        // back to the grey placeholder, otherwise dark text is used.
        StringBuilder sb = new StringBuilder();
        if (mStartTime != null) {
            sb.append(CalendarUtils.getDateString(mStartTime.getCalendar(), "/"));
        }
        if (mEndTime!= null) {
            sb.append("-");
            sb.append(CalendarUtils.getDateString(mEndTime.getCalendar(), "/"));
        }

        if (!TextUtils.isEmpty(sb.toString())) {
            tvTime.setText(sb.toString());
            tvTime.setTextColor(ContextCompat.getColor(this, com.norbelia.rx_base.R.color.rx_color_333333));
        } else {
            tvTime.setText(R.string.please_select);
            tvTime.setTextColor(ContextCompat.getColor(this, com.norbelia.rx_base.R.color.rx_color_999999));
        }
    }

    public void setReason() {
        // A selected reason shows its value text in dark; no selection shows the grey placeholder,
        // as in setTime.
        if (mSelectReason != null) {
            tvReason.setText(mSelectReason.getValue());
            tvReason.setTextColor(ContextCompat.getColor(this, com.norbelia.rx_base.R.color.rx_color_333333));
        } else {
            tvReason.setText(R.string.please_select);
            tvReason.setTextColor(ContextCompat.getColor(this, com.norbelia.rx_base.R.color.rx_color_999999));
        }
    }

    private void getVisitReason() {
        HttpUtils.request(HttpUtils.getService(RegisterApi.class)
                .getVisitReason(), new HttpUtils.HttpCallbackImpl<Object>() {
            @Override
            public void requestSuccess(Object object) {

                // Parses the reply the same way as CheckListPresenter.getVisitReason: each map
                // entry becomes a ReasonBean, and a cast failure keeps whatever was built before
                // it.
                List<ReasonBean> reasonBeanList = new ArrayList<>();
                if (object instanceof LinkedTreeMap) {
                    try {
                        LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) object;
                        Set<String> keySet = map.keySet();
                        for (String key : keySet) {
                            String value = map.get(key);
                            ReasonBean reasonBean = new ReasonBean();
                            reasonBean.setKey(key);
                            reasonBean.setValue(value);
                            reasonBeanList.add(reasonBean);
                        }
                    }catch (Exception e) {
                    }
                }

                // Cleared first so the reply replaces the reasons rather than extending them.
                mReasonList.clear();
                mReasonList.addAll(reasonBeanList);

                if (mReasonList.size() == 0) {
                    mReasonList.addAll(VisitReasonManager.getInstance().getDefaultReasonList());
                }

                // The cache stores this same list object, not a copy, so later changes to
                // mReasonList are visible through VisitReasonManager.
                VisitReasonManager.getInstance().setReasonList(mReasonList);
            }

            @Override
            public void requestError(String code, String msg) {
                // On error only a toast is shown, and the list stays as it was, which is empty
                // when this fetch came from initEvent.
                Toast.makeText(CheckFilterActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void generateDispose(Disposable d) {

            }
        });
    }
}
