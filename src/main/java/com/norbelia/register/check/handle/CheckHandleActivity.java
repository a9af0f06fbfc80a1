/*
 * Shows one visitor check record and lets the reviewer pass or refuse it. initEvent reads the
 * record id and order type from the intent and asks CheckHandlePresenter for the record detail and
 * the refuse reasons at once. The presenter answers through the IView callbacks at the bottom, and
 * showData fills the views and wires the time, pass and refuse buttons. The two replies may arrive
 * in either order, so the refused record is kept in mRefused and its reason text is redrawn when
 * either reply lands. Both buttons end in handleResult, which sends one ResultBean and closes the
 * screen on success.
 */
package com.norbelia.register.check.handle;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.norbelia.register.R;
import com.norbelia.register.check.CheckListPresenter;
import com.norbelia.register.check.filter.CheckFilterActivity;
import com.norbelia.register.check.filter.VisitReasonManager;
import com.norbelia.register.entry.request.HandleResultRequest;
import com.norbelia.register.entry.response.ReasonBean;
import com.norbelia.register.entry.response.VisitorCheckDetailResponse;
import com.norbelia.rx_base.UserInfoManager;
import com.norbelia.rx_base.mvp.IMVPActivity;
import com.norbelia.rx_base.utils.ScreenUtil;
import com.norbelia.rx_base.widget.calendar.data.CalendarDay;
import com.norbelia.rx_base.widget.dialog.CalendarHorBottomSheetFragment;
import com.norbelia.rx_base.widget.dialog.EditDialogFragment;
import com.norbelia.rx_base.widget.dialog.YesOrNoDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CheckHandleActivity
        extends IMVPActivity<CheckHandleContract.IView, CheckHandlePresenter> implements CheckHandleContract.IView {

    /**
     * Shows the planned visit window. Tapping it opens the date picker, but only while the record
     * is pending.
     */
    private TextView mTime;
    /**
     * Planned start and end, parsed from the detail reply and replaced by the date picker. They
     * stay null if the reply times cannot be parsed.
     */
    private CalendarDay mStartTime;
    private CalendarDay mEndTime;
    /**
     * Refuse reasons offered in the refuse dialog and used to label a refused record, filled from
     * the server or from addDefaultReason. Each key must be numeric, since it is parsed as the
     * refusal type.
     */
    private List<ReasonBean> refuseReasons = new ArrayList<>();

    private String RESULT_PASS = "1";  // 通过
    private String RESULT_REFUSE = "2";  // 拒绝
    private String mFaceUrl;

    /**
     * Set once the reviewer picks new dates. Only then does handleResult send the plan times, so
     * an untouched record keeps the times the server already has.
     */
    private boolean isModifyTime = false;

    /**
     * The refused record shown, whose reason label comes from the refuse reasons.
     */
    private VisitorCheckDetailResponse mRefused;

    /**
     * The detail and error panes swap visibility. The error pane's image retries the load.
     */
    private View detailContainerView, errorContainerView;
    /**
     * Pass confirmation dialog, built on the first tap and reused after that.
     */
    private YesOrNoDialog yesOrNoDialog;

    @Override
    public void createView() {
        setContentView(R.layout.activity_check_handle);
        detailContainerView = $(R.id.detail_container);
        errorContainerView = $(R.id.error_container);
        mTime = (TextView) $(R.id.time);
        // Retry reruns both requests and shows the detail pane before the reply arrives. A failed
        // reply flips the panes back.
        $(R.id.error_img).setOnClickListener(v -> {
            initEvent();
            detailContainerView.setVisibility(View.VISIBLE);
            errorContainerView.setVisibility(View.GONE);
        });
        // Opens the full-screen viewer with the current face URL. showData sets mFaceUrl, so a tap
        // before any reply passes null and the viewer shows nothing.
        $(R.id.face).setOnClickListener(v -> {
            Intent intent = new Intent(CheckHandleActivity.this, BigImageActivity.class);
            intent.putExtra("url", mFaceUrl);
            startActivity(intent);
        });
    }


    @Override
    public void initEvent() {
        // Either detail callback dismisses this loading state. The refuse-reason reply does not
        // touch it.
        showLoading();
        String id = getIntent().getStringExtra("check.id");
        String type = getIntent().getStringExtra("order.type");
        mPresenter.requestRecordDetail(id, type);
        mPresenter.requestCheckRefuseReason();
    }

    /**
     * 拼接显示时间
     */
    private void setTime() {
        // An unset bound shows as an empty string instead of failing.
        String start = mStartTime != null ? mStartTime.getDateAndTimeString("/") : "";
        String end = mEndTime != null ? mEndTime.getDateAndTimeString("/") : "";
        String time = String.format(getString(R.string.rx_visit_time), start, end);
        mTime.setText(time);
    }

    /**
     * Fills every field from one detail reply and binds the buttons to that reply. It can run
     * again after a retry, which is why the plate list is cleared before it is rebuilt.
     */
    private void showData(VisitorCheckDetailResponse response) {
        TextView projectNameTV = (TextView) $(R.id.project_name);
        projectNameTV.setText(TextUtils.isEmpty(response.getProjectName()) ? "无" : response.getProjectName());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date startDate, endDate;
        // If either time is null or malformed, the exception is logged and mStartTime and mEndTime
        // keep their earlier values, which are null on the first load.
        try {
            startDate = sdf.parse(response.getPlanStartTime());
            endDate = sdf.parse(response.getPlanEndTime());
            mStartTime = CalendarDay.from(startDate);
            mEndTime = CalendarDay.from(endDate);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        // The text is built from the raw strings through getTime, so it still shows when the parse
        // above fails.
        String time = String.format(getString(R.string.rx_visit_time),
            getTime(response.getPlanStartTime()), getTime(response.getPlanEndTime()));
        mTime.setText(time);

        // 到访原因
        int reasonId = response.getVisitReason();
        // A cached name is shown at once. Otherwise the visit reason list is fetched, and
        // getVisitReasonSuccess fills the label when it arrives.
        String visitorReason = VisitReasonManager.getInstance().getVisitorReasonName(String.valueOf(reasonId));
        if (TextUtils.isEmpty(visitorReason)) {
            mPresenter.getVisitReason(reasonId);
        }
        else {
            TextView reasonTV = (TextView) $(R.id.reason);
            reasonTV.setText(visitorReason);
        }

        // 原因 2、3、7 显示楼栋备注，其余显示到访地址
        boolean flag = reasonId == 2 || reasonId == 3 || reasonId == 7;
        // The flag picks the value and its left label together, so the two always match.
        TextView roomTV = (TextView) $(R.id.room);
        roomTV.setText(flag ? response.getDesc() : response.getRoomName());

        TextView roomLeftTV = (TextView) $(R.id.room_left);
        roomLeftTV.setText(flag ? getString(R.string.rx_building_mark) : getString(R.string.rx_visit_address));

        TextView ownerTV = (TextView) $(R.id.owner);
        ownerTV.setText(TextUtils.isEmpty(response.getAuthName()) ? "无" : response.getAuthName());

        // Only a pending record shows the pass and refuse buttons. Each known status sets its own
        // text and colour, and an unmatched status leaves the status text unchanged.
        TextView statusTV = (TextView) $(R.id.status);

        // 待审核
        $(R.id.handle_container).setVisibility(CheckListPresenter.CHECKING.equals(response.getVisitStatus()) ? View.VISIBLE
            : View.GONE);
        if (CheckListPresenter.CHECKING.equals(response.getVisitStatus())) {
            statusTV.setText(R.string.rx_visit_checking);
            statusTV.setTextColor(ContextCompat.getColor(statusTV.getContext(),
                com.norbelia.rx_base.R.color.rx_color_108ee9));
        }
        // 已通过
        else if (CheckListPresenter.CHECK_PASS.equals(response.getVisitStatus())) {
            statusTV.setText(R.string.rx_visit_check_pass);
            statusTV.setTextColor(ContextCompat.getColor(statusTV.getContext(),
                com.norbelia.rx_base.R.color.rx_color_67c23b));
        }
        // 已取消
        else if (CheckListPresenter.CHECK_CANCEL.equals(response.getVisitStatus())) {
            statusTV.setText(R.string.rx_visit_check_cancel);
            statusTV.setTextColor(ContextCompat.getColor(statusTV.getContext(),
                com.norbelia.rx_base.R.color.rx_color_999999));
        }
        // 属于审核不通过
        else if (CheckListPresenter.CHECK_REFUSE.equals(response.getVisitStatus())) {
            statusTV.setText(R.string.rx_visitor_check_refuse);
            statusTV.setTextColor(ContextCompat.getColor(statusTV.getContext(),
                com.norbelia.rx_base.R.color.rx_color_e95252));
            // Kept so the reason text can be redrawn when the refuse reasons arrive after this
            // reply.
            mRefused = response;
            showRefuseReason();
        }
        // 按已通过显示
        else if (CheckListPresenter.CHECK_OUT_OF_DATE.equals(response.getVisitStatus())) {
            statusTV.setText(R.string.rx_visit_check_pass);
            statusTV.setTextColor(ContextCompat.getColor(statusTV.getContext(),
                com.norbelia.rx_base.R.color.rx_color_67c23b));
        }
        TextView updateTimeTV = (TextView) $(R.id.update_time);
        // Dashes become slashes to match the time display.
        updateTimeTV.setText(TextUtils.isEmpty(response.getUpdateTime()) ? "无"
            : response.getUpdateTime().replace("-", "/"));
        TextView visitNameTV = (TextView) $(R.id.visitor_name);
        visitNameTV.setText(TextUtils.isEmpty(response.getVisitorName()) ? "无" : response.getVisitorName());

        TextView visitNumTV = (TextView) $(R.id.visitor_num);
        // Counts above three collapse to one label: 5 shows "3人以上", while 3 shows "3".
        visitNumTV.setText(response.getVisitNum() > 3 ? "3人以上" : String.valueOf(response.getVisitNum()));

        TextView phoneTV = (TextView) $(R.id.phone);
        phoneTV.setText(TextUtils.isEmpty(response.getPhone()) ? "" : response.getPhone());

        TextView certificateTypeTV = (TextView) $(R.id.certificate_type);
        // UserInfoManager turns the certification type code into a display name.
        String type = UserInfoManager.getInstance().getCertificationName(response.getCertificationType());
        certificateTypeTV.setText(type);

        TextView certificateNumTV = (TextView) $(R.id.id_card_num);
        certificateNumTV.setText(TextUtils.isEmpty(response.getCertificationNo()) ? "" : response.getCertificationNo());

        final ImageView faceImg = (ImageView) $(R.id.face);
        View faceNotCollect = $(R.id.face_not_collect);
        mFaceUrl = response.getPicUrl();
        // With no URL, the not-collected hint replaces the photo. A failed load shows the empty
        // icon instead.
        if (TextUtils.isEmpty(mFaceUrl)) {
            faceNotCollect.setVisibility(View.VISIBLE);
            faceImg.setVisibility(View.GONE);
        }
        else {
            faceImg.setVisibility(View.VISIBLE);
            faceNotCollect.setVisibility(View.GONE);
            Glide.with(this).load(mFaceUrl).error(com.norbelia.rx_base.R.mipmap.rx_empty_icon).into(faceImg);
            faceImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CheckHandleActivity.this, BigImageActivity.class);
                    intent.putExtra("url", mFaceUrl);
                    startActivity(intent);
                }
            });
        }
        LinearLayout carContainerLL = (LinearLayout) $(R.id.car_container);
        // Cleared so a second load does not append a second copy of the plates.
        carContainerLL.removeAllViews();
        String carStr = response.getPlates();

        // Each plate row is 56dp high, converted to pixels for this screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtil.dip2px(this, 56.0F), 1.0F);
        // 车牌
        if (!TextUtils.isEmpty(carStr)) {
            // Plates arrive comma-separated, one row per entry: "A,B" gives two rows.
            String[] cars = carStr.split(",");
            for (int index = 0; index < cars.length; index++) {
                View carView = LayoutInflater.from(this)
                    .inflate(com.norbelia.rx_base.R.layout.handle_detail_car_item, null, false);
                TextView carNumTV = (TextView) carView.findViewById(com.norbelia.rx_base.R.id.car_num);
                carNumTV.setText(cars[index]);
                carContainerLL.addView(carView, layoutParams);
            }
        }
        else {
            // With no plates, the whole car section is hidden.
            $(R.id.car_info).setVisibility(View.GONE);
        }
        // 待审核状态才可以更改到访时间
        mTime.setOnClickListener(v -> {
            // The status is checked on every tap against the reply this listener captured.
            if (!CheckListPresenter.CHECKING.equals(response.getVisitStatus())) {
                return;
            }
            CalendarHorBottomSheetFragment calendarHorBottomSheetFragment =
                CalendarHorBottomSheetFragment.newInstance(new CalendarHorBottomSheetFragment.OnDateSelectedListener() {
                    @Override
                    public void dateSelected(CalendarDay startTime, CalendarDay endTime) {
                        // The picker's bounds replace the shown ones and mark the time as changed,
                        // so handleResult will send them.
                        mStartTime = startTime;
                        mEndTime = endTime;
                        isModifyTime = true;
                        setTime();
                    }
                }, mStartTime, mEndTime);
            calendarHorBottomSheetFragment.show(getSupportFragmentManager(), CheckFilterActivity.class.getSimpleName());
        });

        // 审核不通过
        $(R.id.handle_refuse).setOnClickListener(v -> {
            // refuseReasons is read at tap time, so reasons that arrived after showData are
            // offered.
            RefuseReasonSelectedDialog dialog = RefuseReasonSelectedDialog.build(refuseReasons);
            dialog.setTitle(getString(R.string.rx_please_select_refuse_reason));
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    // The entry whose label equals the "other" string asks for free text first.
                    // Any other entry refuses at once with empty text and its key as the type.
                    // Keys must parse as integers, or parseInt throws.
                    if (getString(R.string.check_reason_other).equals(refuseReasons.get(position).getValue())) {
                        refuseDescDialog(response.getId(), refuseReasons.get(position));
                    }
                    else {
                        handleResult(RESULT_REFUSE, response.getId(), "",
                            Integer.parseInt(refuseReasons.get(position).getKey()));
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), CheckHandleActivity.class.getSimpleName());
        });
        // 审核通过
        $(R.id.handle_pass).setOnClickListener(v -> {
            // Built on the first tap only. Later taps reuse the same dialog and its listeners.
            if (yesOrNoDialog == null) {
                yesOrNoDialog =
                    new YesOrNoDialog.Builder(this).setTitle("").setMessage(R.string.rx_visitor_check_pass_notice)
                        .setNegativeButton(getString(com.norbelia.rx_base.R.string.cancel),
                            new YesOrNoDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(View view) {
                                yesOrNoDialog.dismiss();
                            }
                        })
                        .setPositiveListener(getString(com.norbelia.rx_base.R.string.sure),
                            new YesOrNoDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(View view) {
                                // A pass sends an empty reason and type 0.
                                handleResult(RESULT_PASS, response.getId(), "", 0);
                            }
                        })
                        .build();
            }
            yesOrNoDialog.show();
        });
    }

    /**
     * Drops the seconds and swaps dashes for slashes, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy/MM/dd
     * HH:mm". Input without a space-separated time part, or without a colon in it, is only
     * slash-converted. Null gives an empty string.
     */
    private String getTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            String[] split = time.split(" ");
            if (split.length >= 2) {
                String[] splitTime = split[1].split(":");
                if (splitTime.length >= 2) {
                    return (split[0] + " " + splitTime[0] + ":" + splitTime[1]).replace("-", "/");
                }
            }
        }
        return time == null ? "" : time.replace("-", "/");
    }

    /**
     * Asks for free refusal text, then submits it with the chosen reason's key as the type.
     */
    private void refuseDescDialog(String id, ReasonBean checkRefuseReason) {
        EditDialogFragment editDialogFragment =
            EditDialogFragment.newInstance(getString(R.string.edit_check_refuse_reason),
                getString(R.string.please_input), 20, getString(R.string.edit_check_refuse_reason));
        editDialogFragment.setTypeSelectListener(new EditDialogFragment.onTypeSelectListener() {
            @Override
            public void onTypeSelect(String refuseReasonDec) {
                handleResult(RESULT_REFUSE, id, refuseReasonDec, Integer.parseInt(checkRefuseReason.getKey()));
            }
        });
        editDialogFragment.show(getSupportFragmentManager(), CheckHandleActivity.class.getSimpleName());
    }

    /**
     * 提交结果
     */
    public void handleResult(String operate, String orderId, String reason, int type) {
        // The loading text stays until a failure dismisses it or success closes the screen.
        showLoading("正在上传审核结果");
        HandleResultRequest request = new HandleResultRequest();
        HandleResultRequest.ResultBean bean = new HandleResultRequest.ResultBean();
        bean.setOperate(operate);
        bean.setOrderId(orderId);
        bean.setReason(reason);
        bean.setType(type);
        // Times are sent in CalendarDay's "/" date-and-time form, and only after a pick in the
        // date picker.
        if (isModifyTime) {
            bean.setPlanStartTime(mStartTime.getDateAndTimeString("/"));
            bean.setPlanEndTime(mEndTime.getDateAndTimeString("/"));
        }
        // The request carries a list, here holding the single entry for this record.
        request.setList(Arrays.asList(bean));
        mPresenter.uploadHandleResult(request);
    }

    /**
     * Fallback reasons with keys 1 to 5. The last one is the "other" entry that opens the
     * free-text dialog. Entries are appended to refuseReasons without clearing it.
     */
    public void addDefaultReason() {
        refuseReasons.add(new ReasonBean("1", getString(R.string.info_incomplete)));
        refuseReasons.add(new ReasonBean("2", getString(R.string.photo_non_compliance)));
        refuseReasons.add(new ReasonBean("3", getString(R.string.prescription_non_compliance)));
        refuseReasons.add(new ReasonBean("4", getString(R.string.non_conformity)));
        refuseReasons.add(new ReasonBean("5", getString(R.string.check_reason_other)));
    }

    /**
     * If the server sent free refusal text, it is shown after a full-width comma. Otherwise the
     * label for rejectReasonType from refuseReasons is shown after an ASCII comma, again once the
     * refuse reasons load.
     */
    private void showRefuseReason() {
        // Nothing is shown until a refused record has loaded.
        if (mRefused == null) {
            return;
        }
        TextView mCheckRefuseReason = (TextView) $(R.id.check_refuse_reason);
        mCheckRefuseReason.setVisibility(View.VISIBLE);
        // Looked up by rejectReasonType, so an unknown type gives an empty label.
        String reason = getReason(String.valueOf(mRefused.getRejectReasonType()));
        String chinese = String.format(getString(R.string.check_refuse_reason), "，", mRefused.getRejectReason());
        String english = String.format(getString(R.string.check_refuse_reason), ",", reason);
        mCheckRefuseReason.setText(TextUtils.isEmpty(mRefused.getRejectReason()) ? english : chinese);
    }

    /**
     * Linear search over refuseReasons. Returns an empty string for an empty key or when nothing
     * matches.
     */
    public String getReason(String key) {
        if (!TextUtils.isEmpty(key) && refuseReasons != null) {
            for (int i = 0; i < refuseReasons.size(); i++) {
                if (key.equals(refuseReasons.get(i).getKey())) {
                    return refuseReasons.get(i).getValue();
                }
            }
        }
        return "";
    }

    @Override
    public void uploadHandleResultSuccess() {
        // Closes the screen after a successful submit.
        Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void uploadHandleResultFailed(String message) {
        // The screen stays open so the reviewer can submit again.
        dismissLoading();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void requestRecordDetailSuccess(VisitorCheckDetailResponse response) {
        dismissLoading();
        detailContainerView.setVisibility(View.VISIBLE);
        errorContainerView.setVisibility(View.GONE);
        showData(response);
    }

    @Override
    public void requestRecordDetailFailed(String message) {
        // Shows the error pane, whose image retries the load when tapped.
        detailContainerView.setVisibility(View.GONE);
        errorContainerView.setVisibility(View.VISIBLE);
        dismissLoading();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void requestCheckRefuseReasonSuccess(List<ReasonBean> data) {
        // The received list is stored in VisitReasonManager before the check below.
        VisitReasonManager.getInstance().setCheckReasonList(data);

        // Defaults are appended only when both the reply and the manager's list are empty.
        // Otherwise refuseReasons is replaced by the reply. The label is then redrawn for a
        // refused record that loaded first.
        if (data.isEmpty() && VisitReasonManager.getInstance().getCheckReasonList().isEmpty()) {
            addDefaultReason();
        }
        else {
            refuseReasons.clear();
            refuseReasons.addAll(data);
        }
        showRefuseReason();
    }

    @Override
    public void requestCheckRefuseReasonFailed(String message) {
        // On failure, the defaults replace any earlier list, so the refuse dialog still has
        // choices.
        refuseReasons.clear();
        addDefaultReason();
        showRefuseReason();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getVisitReasonSuccess(List<ReasonBean> data, int reasonId) {
        VisitReasonManager.getInstance().setReasonList(data);
        // A reasonId of zero or less leaves the reason label as it is.
        if (reasonId > 0) {
            String visitorReason = VisitReasonManager.getInstance().getVisitorReasonName(String.valueOf(reasonId));
            TextView reasonTV = (TextView) $(R.id.reason);
            reasonTV.setText(visitorReason);
        }
    }

    @Override
    public void getVisitReasonFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
