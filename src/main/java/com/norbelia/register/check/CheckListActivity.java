/*
 * Shows a paged list of visitor records awaiting review for one selected project, with keyword
 * search, date and reason filters, pull-to-refresh, automatic load-more, and a draggable floating
 * button that switches message reminders. Startup runs as a chain: initEvent asks the presenter
 * for projects, and the success callback picks a project (the saved id, otherwise the first). It
 * then requests the visit reasons and the reminder status. The reasons callback, whether it
 * succeeds or fails, loads the first page. Each list request is built in requestCheckList from
 * shared state: project, search text, start and end day, and reason. So any change to that state
 * reloads from page 1.
 */
package com.norbelia.register.check;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.norbelia.register.R;
import com.norbelia.register.check.filter.CheckFilterActivity;
import com.norbelia.register.check.filter.VisitReasonManager;
import com.norbelia.register.check.handle.CheckHandleActivity;
import com.norbelia.register.check.record.CheckRecordActivity;
import com.norbelia.register.entry.request.VisitorCheckRequest;
import com.norbelia.register.entry.response.ReasonBean;
import com.norbelia.register.entry.response.VisitorCheckListResponse;
import com.norbelia.rx_base.mvp.IMVPActivity;
import com.norbelia.rx_base.recyclerview.EmptyAbleSwipeRecyclerView;
import com.norbelia.rx_base.utils.StringUtils;
import com.norbelia.rx_base.widget.BaseSearchBar;
import com.norbelia.rx_base.widget.calendar.data.CalendarDay;
import com.norbelia.rx_base.widget.calendar.utils.CalendarUtils;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import hik.ebg.cq.sunacproject.bean.ProjectBean;
import hik.ebg.cq.sunacproject.modal.ProjectInfoModal;

import java.util.List;

public class CheckListActivity extends IMVPActivity<CheckListContract.IView, CheckListPresenter>
        implements CheckListContract.IView, SwipeRecyclerView.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener, TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Request code for the filter screen; onActivityResult accepts only results that carry this
     * code.
     */
    private static final int REQUEST_FILTER = 2;

    /**
     * Reminder values sent as the mark in openOrCloseMsg and compared against the status and mark
     * returned by the callbacks: "1" means open and "0" means closed.
     */
    public static final String NOTICE_OPEN = "1";
    public static final String NOTICE_CLOSE = "0";

    /**
     * Written by the reminder callbacks, but closeOrOpenNotice decides the next mark from the ring
     * view's selected state, not from this field.
     */
    public  String mNoticeStatus = NOTICE_OPEN;

    private BaseSearchBar mSearchBar;
    private List<ProjectBean> projectList;
    /**
     * The selected state of this view is the reminder state shown on screen: selected means open.
     */
    private View mNoticeRingIv;

    private EmptyAbleSwipeRecyclerView mRecycleView;
    private CheckListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;

    public static final int START_PAGE = 1;
    /**
     * Page number most recently reported by the server; load-more requests this value plus one.
     */
    private int mNowPage = START_PAGE;

    /**
     * Filter state from the filter screen; a null value means that filter is not applied to the
     * request.
     */
    private CalendarDay mStartTime;
    private CalendarDay mEndTime;
    private ReasonBean mSelectReason;
    /**
     * Project whose records are listed; it stays null until the project list arrives and a project
     * is chosen.
     */
    private ProjectBean mSelectProject;

    //拖拽悬浮框变量
    // 上次触摸的Y坐标
    private int mLastY;

    // 按下时的时间戳
    private long mActionDownTime;

    // 按下时的Y坐标
    private int clickOffset = 0;

    private TextView btnOption;
    private ImageView arrow;
    /**
     * Whether the title arrow is currently shown flipped; it is toggled when the project picker
     * opens and reset when the picker is dismissed.
     */
    private boolean isOpen;
    private View lineView;

    @Override
    public void createView() {
        setContentView(R.layout.activity_check_list);
        btnOption = (TextView) $(R.id.option_btn);
        lineView = $(R.id.title_line);
        arrow = (ImageView) $(R.id.title_arrow);
        mSearchBar = (BaseSearchBar) $(R.id.search_layout);
        mNoticeRingIv = $(R.id.notice_ring);
        // Starts selected, matching the default open status, until the server's status arrives.
        mNoticeRingIv.setSelected(true);

        mRecycleView = (EmptyAbleSwipeRecyclerView) $(R.id.recycler_view);
        View emptyView = $(com.norbelia.rx_base.R.id.empty_layout);
        TextView textView = (TextView) $(R.id.tv_content);
        textView.setText(R.string.no_check_info);
        mRecycleView.setEmptyView(emptyView, 1);
        mRecycleView.setStartCheck(true);
        mRecycleView.useDefaultLoadMore();
        // With auto load-more, reaching the end of the list calls onLoadMore, which asks for the
        // next page.
        mRecycleView.setAutoLoadMore(true);
        mRecycleView.setLoadMoreListener(this);

        mRefreshLayout = (SwipeRefreshLayout) $(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);

        mSearchBar.setEditorActionListener(this);
        mSearchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon appears only while there is text, so the right button acts as a
                // clear button.
                if (!TextUtils.isEmpty(editable)) {
                    mSearchBar.setRightDrawable(ContextCompat.getDrawable(CheckListActivity.this, com.norbelia.rx_base.R.mipmap.rx_close_icon));
                } else {
                    mSearchBar.setRightDrawable(null);
                }
            }
        });
        mSearchBar.setRightBtnViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is read from this edit text when each request is built, so clearing
                // it and reloading page 1 drops the name or phone filter.
                mSearchBar.getEditText().setText("");
                requestCheckList(START_PAGE);
            }
        });

        mRecycleView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {
                // The adapter position indexes the adapter's list directly; the record's id and
                // order type are passed under these keys, and onResume reloads the list when this
                // screen returns.
                VisitorCheckListResponse.CheckListBean bean = mAdapter.getData().get(adapterPosition);
                Intent intent = new Intent(CheckListActivity.this, CheckHandleActivity.class);
                intent.putExtra("check.id", bean.getId());
                intent.putExtra("order.type", bean.getOrderType());
                startActivity(intent);
            }
        });

        mAdapter = new CheckListAdapter();
        mRecycleView.setAdapter(mAdapter);

        btnOption.setOnClickListener(this);
        $(R.id.filter).setOnClickListener(this);
        $(R.id.btn_record).setOnClickListener(this);
        $(R.id.btn_back).setOnClickListener(this);

        // Lets the floating button be dragged vertically and treats a short, nearly still touch as
        // a tap that switches reminders.
        $(R.id.float_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取当前触摸点的Y坐标
                int y = (int) event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录按下的时间和触摸点
                        mActionDownTime = System.currentTimeMillis();
                        // Keeps the press Y so that on release the total movement can be measured,
                        // separately from mLastY, which follows each event.
                        clickOffset =y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 计算移动距离
                        int dy = y - mLastY;
                        // 更新View的位置
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                        // dy is measured against the Y of the previous event, because mLastY is
                        // updated after every event. For example, topMargin 300, previous Y 800
                        // and current Y 830 gives dy 30 and a new margin of 330.
                        int newMarginTop = params.topMargin + dy;

                        // 限制View在父容器内移动
                        int parentHeight = ((FrameLayout) v.getParent()).getHeight();
                        int viewHeight = v.getHeight();
                        // Clamps the margin so the view stays within its parent. For example,
                        // parent 1600 and view 120 allow margins from 0 to 1480.
                        newMarginTop = Math.max(newMarginTop, 0);
                        newMarginTop = Math.min(newMarginTop, parentHeight - viewHeight);

                        params.topMargin = newMarginTop;
                        v.requestLayout();
                        break;
                    // A release counts as a tap only if it comes within 200 ms of the press and
                    // ends less than 10 px from the press Y. For example, a press at 500 released
                    // at 506 after 150 ms switches reminders; a drag ending at 540 does not.
                    case MotionEvent.ACTION_UP:
                        // 判断是否为点击事件（耗时短且移动距离小）

                        if (System.currentTimeMillis() - mActionDownTime < 200 &&
                                Math.abs(y - clickOffset) < 10) {
                            // 点击后切换消息提醒状态
                            closeOrOpenNotice();
                        }
                        break;
                }
                mLastY = y; // 更新上次触摸点位置
                // Consuming every event keeps MOVE and UP arriving at this listener and stops the
                // view from seeing them as an ordinary click.
                return true; // 拦截事件
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after handling a record, and reloads
        // from page 1. Until a project is chosen, the startup chain does the first load.
        if (mSelectProject != null) {
            requestCheckList(START_PAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed filter result is applied. All three values are replaced, so a missing
        // extra comes back null and clears that filter.
        if (resultCode == RESULT_OK && requestCode == REQUEST_FILTER && data != null) {
            mStartTime = data.getParcelableExtra("start_time");
            mEndTime = data.getParcelableExtra("end_time");
            mSelectReason = (ReasonBean) data.getSerializableExtra("filter_reason");
            requestCheckList(START_PAGE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        // Passes the current filters under the same keys that onActivityResult reads back.
        if (v.getId() == R.id.filter) {
            Intent intent = new Intent(this, CheckFilterActivity.class);
            intent.putExtra("start_time", mStartTime);
            intent.putExtra("end_time", mEndTime);
            intent.putExtra("filter_reason", mSelectReason);
            startActivityForResult(intent, REQUEST_FILTER);
        } else if (v.getId() == R.id.btn_record) {
            if (mSelectProject == null) {
                Toast.makeText(this, getString(com.norbelia.rx_base.R.string.rx_project_null), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent i = new Intent(this, CheckRecordActivity.class);
            // The whole selected project object is passed under the key project_id.
            i.putExtra("project_id", mSelectProject);
            startActivity(i);
        } else if (v.getId() == R.id.option_btn) {
            showProjectInfoModal();
        } else if (v.getId() == R.id.btn_back) {
            super.onBackPressed();
        }
    }

    @Override
    public void initEvent() {
        // The loading indicator is dismissed by whichever project-list callback runs.
        showLoading();
        // 获取项目列表的数据
        mPresenter.requestProjectList();
    }

    @Override
    public void requestProjectListSuccess(List<ProjectBean> projectList) {
        dismissLoading();
        this.projectList = projectList;
        ProjectBean resultProject = null;
        // 【1】获取到之前选择的projectId，即存在sp中的key为【sp_key_project_id】的值
        String projectId = SPUtils.getInstance().getString("sp_key_project_id");
        // 【2】如果存在之前选择的projectId，则展示该Project，否则选择第一条项目信息
        if (!StringUtils.isEmptyStr(projectId)) {
            // If the saved id matches no project, the first project is chosen below instead.
            for (int i = 0; i < this.projectList.size(); i++) {
                String oldProjectId = this.projectList.get(i).getProjectId();
                if (StringUtils.equals(projectId, oldProjectId)) {
                    resultProject = this.projectList.get(i);
                    break;
                }
            }
        }
        // Falls back to the first project when no id was saved or the saved id did not match.
        if (resultProject == null && !this.projectList.isEmpty()) {
            resultProject = this.projectList.get(0);
        }
        // With no projects, the chain stops here, so no reasons, reminder status or list are
        // requested.
        if (resultProject == null) {
            Toast.makeText(this, getString(com.norbelia.rx_base.R.string.rx_project_null), Toast.LENGTH_SHORT).show();
            return;
        }
        this.mSelectProject = resultProject;
        // 【3】将当前选择的项目信息数据刷新
        SPUtils.getInstance().put("sp_key_project_id", this.mSelectProject.getProjectId());
        btnOption.setText(this.mSelectProject.getName());
        // Switching projects is enabled, and the arrow shown, only when there is more than one
        // project.
        btnOption.setClickable(this.projectList.size() > 1);
        arrow.setVisibility(this.projectList.size() > 1 ? View.VISIBLE : View.GONE);

        // 【4】加载到访事由列表
        mPresenter.getVisitReason(-1);
        //【5】请求项目的消息开启状态
        mPresenter.getOpenOrCloseMsgStatus(mSelectProject.getProjectId());
    }

    @Override
    public void requestProjectListFailed(String errorMSG) {
        dismissLoading();
        Toast.makeText(this, errorMSG, Toast.LENGTH_SHORT).show();
        // After a failure no project is chosen, so mSelectProject stays null and onResume does not
        // load the list.
        btnOption.setClickable(false);
        arrow.setVisibility(View.GONE);
    }

    @Override
    public void requestCheckListSuccess(VisitorCheckListResponse rsp) {
        mRefreshLayout.setRefreshing(false);
        // Uses the page number the server reports rather than the one requested, so load-more
        // continues from what actually arrived.
        mNowPage = rsp.getPageNo();
        // Page 1 replaces the rows; any later page is appended.
        mAdapter.setData(rsp.getList(), mNowPage != START_PAGE);
        // More pages remain while the loaded count is below the server total. For example, with
        // total 45, two pages of 20 give 40 rows and allow more; a third page brings 45 and ends
        // loading.
        mRecycleView.loadMoreFinish(false, mAdapter.getData().size() < rsp.getTotal());
    }

    @Override
    public void requestCheckListFailed(String errorMSG) {
        // A failure leaves the current rows and mNowPage unchanged, so the next load-more asks for
        // the same page again.
        mRefreshLayout.setRefreshing(false);
        Toast.makeText(this, errorMSG, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openOrCloseMsgSuccess(String mark) {
        dismissLoading();
        // A mark that is neither "1" nor "0" leaves the status and the ring as they were.
        if (NOTICE_OPEN.equals(mark)) {
            mNoticeStatus = NOTICE_OPEN;
            mNoticeRingIv.setSelected(true);
            Toast.makeText(this, "消息提醒已开启", Toast.LENGTH_SHORT).show();
        } else if (NOTICE_CLOSE.equals(mark)) {
            Toast.makeText(this, "消息提醒已关闭", Toast.LENGTH_SHORT).show();
            mNoticeStatus = NOTICE_CLOSE;
            mNoticeRingIv.setSelected(false);
        }
    }

    @Override
    public void openOrCloseMsgFailed(String errorMsg) {
        dismissLoading();
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void getOpenOrCloseMsgStatusSuccess(String status) {
        dismissLoading();
        if (NOTICE_OPEN.equals(status)) {
            mNoticeStatus = status;
            mNoticeRingIv.setSelected(true);
        } else if (NOTICE_CLOSE.equals(status)) {
            mNoticeStatus = status;
            mNoticeRingIv.setSelected(false);
            Toast.makeText(this, "消息提醒已关闭", Toast.LENGTH_SHORT).show();
        } else {
            // An unknown status is treated as open, but the ring is left in whatever state it had.
            mNoticeStatus = NOTICE_OPEN;
        }
    }

    @Override
    public void getOpenOrCloseMsgStatusFailed(String errorMsg) {
        dismissLoading();

        // If the status cannot be read, the screen assumes reminders are open and shows the ring
        // selected.
        mNoticeStatus = NOTICE_OPEN;
        mNoticeRingIv.setSelected(true);

        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getVisitReasonSuccess(List<ReasonBean> data, int type) {
        // 【6】将到访事由列表缓存到管理对象中
        VisitReasonManager.getInstance().setReasonList(data);
        // 【7】加载审核列表数据
        requestCheckList(START_PAGE);
    }

    @Override
    public void getVisitReasonFailed(String errorMsg) {
        // The list still loads without reasons; rows whose record has no reason name then find
        // nothing in the cached reason list.
        requestCheckList(START_PAGE);
    }

    /**
     * 显示工程的列表
     */
    private void showProjectInfoModal() {
        // Animates from the current arrow state before flipping it; the dismiss listener flips the
        // arrow back.
        rotateArrow(arrow, isOpen);
        isOpen = !isOpen;
        ProjectInfoModal modal = new ProjectInfoModal(this);
        modal.setDataList(projectList, btnOption.getText().toString());
        modal.setOnItemClickListener(selectProjectBean -> {
            // A pick is ignored when its name equals the current title, so two projects with the
            // same name cannot be switched between.
            if (selectProjectBean != null && !StringUtils.equals(btnOption.getText().toString(), selectProjectBean.getName())) {
                // Saves the id so the next launch restores this project in
                // requestProjectListSuccess.
                SPUtils.getInstance().put("sp_key_project_id", selectProjectBean.getProjectId());
                btnOption.setText(selectProjectBean.getName());
                mSelectProject = selectProjectBean;
                // A new project needs both its own list and its own reminder status.
                requestCheckList(START_PAGE);
                mPresenter.getOpenOrCloseMsgStatus(mSelectProject.getProjectId());
            }
        });
        modal.setOnDismissListener(() -> {
            // Rotates the arrow back from its current state and marks it closed, however the
            // picker was closed.
            rotateArrow(arrow, isOpen);
            isOpen = false;
        });
        modal.showModal(lineView);
    }



    /**
     * 关闭或打开消息状态
     */
    private void closeOrOpenNotice() {
        // Without a project id there is nothing to send the switch for.
        if (mSelectProject == null || TextUtils.isEmpty(mSelectProject.getProjectId())) {
            Toast.makeText(this, "请先选择项目", Toast.LENGTH_SHORT).show();
            return;
        }
        String mark = NOTICE_OPEN;
        // A selected (open) ring sends "0" to close, and otherwise "1" to open; the ring changes
        // only once openOrCloseMsgSuccess confirms the new state.
        if (mNoticeRingIv.isSelected()) {
            mark = NOTICE_CLOSE;
        }
        mPresenter.openOrCloseMsg(mSelectProject.getProjectId(), mark);
    }

    private void requestCheckList(int pageNo) {
        // Only page-1 loads show the refresh spinner; load-more relies on the list's own footer.
        if (pageNo == START_PAGE) {
            mRefreshLayout.setRefreshing(true);
        }
        VisitorCheckRequest request = new VisitorCheckRequest();
        request.setOrderType("0");
        if (mSelectProject != null) {
            request.setProjectId(mSelectProject.getProjectId());
        }
        request.setPageNo(pageNo);
        // Fixed page size of 20, which the total comparison in requestCheckListSuccess counts
        // against.
        request.setPageSize(20);
        // Requests only records whose status is CHECKING, so this list holds records still
        // awaiting review.
        request.setVisitStatus(CheckListPresenter.CHECKING);
        String keyword = mSearchBar.getEditText().getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            // A keyword that StringUtils.isNumber accepts is sent as the phone number; anything
            // else is sent as the visitor name.
            if (StringUtils.isNumber(keyword)) {
                request.setPhone(keyword);
            } else {
                request.setVisitorName(keyword);
            }
        }
        if (mStartTime != null) {
            // Day filters cover whole days: the start day from 00:00:00 and the end day up to
            // 23:59:59, so choosing the same day for both returns that entire day.
            request.setStartTime(CalendarUtils.getDateString(mStartTime.getCalendar(), "-") + " 00:00:00");
        }
        if (mEndTime != null) {
            request.setEndTime(CalendarUtils.getDateString(mEndTime.getCalendar(), "-") + " 23:59:59");
        }
        if (mSelectReason != null) {
            // The reason key is sent as an int, so the key is parsed before sending.
            request.setVisitReason(Integer.parseInt(mSelectReason.getKey()));
        }

        mPresenter.requestCheckList(request);
    }

    /**
     * 定义一个方法来处理箭头的旋转
     * @param arrow
     * @param isRotated
     */
    public static void rotateArrow(ImageView arrow, boolean isRotated) {
        // Rotates between 0 and 180 degrees about the arrow's centre over 200 ms. isRotated true
        // plays 180 to 0, false plays 0 to 180, and fillAfter keeps the final angle after the
        // animation ends.
        float fromDegrees = 0f;
        float toDegrees = 0f;

        // 根据当前状态设置旋转角度
        if (isRotated) {
            fromDegrees = 180f; // 当前是展开状态，准备回到收起状态
            toDegrees = 0f;
        } else {
            fromDegrees = 0f; // 当前是收起状态，准备展开
            toDegrees = 180f; // 旋转180度
        }

        // 创建动画
        RotateAnimation rotate= new RotateAnimation(
                fromDegrees, toDegrees, // 起始和结束角度
                arrow.getWidth() / 2.0f, // 旋转中心X坐标
                arrow.getHeight() / 2.0f // 旋转中心Y坐标
        );

        // 设置动画时长
        rotate.setDuration(200);

        // 设置动画结束后保持状态
        rotate.setFillAfter(true);

        // 设置加减速插值器
        rotate.setInterpolator(new AccelerateInterpolator());

        // 开始动画
        arrow.startAnimation(rotate);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one the server reported.
        requestCheckList(mNowPage + 1);
    }

    @Override
    public void onRefresh() {
        requestCheckList(START_PAGE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //搜索，还可设置其他 imeOptions
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
            // Search or Enter reloads page 1 with the current text, then hides the keyboard and
            // drops focus.
            requestCheckList(START_PAGE);
            KeyboardUtils.hideSoftInput(mSearchBar.getEditText());
            mSearchBar.getEditText().clearFocus();
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}
