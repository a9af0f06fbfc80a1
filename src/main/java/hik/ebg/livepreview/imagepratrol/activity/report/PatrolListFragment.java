/*
 * Lists patrol records for one tab's handle status and one project, with keyword search, a date
 * range, pull-to-refresh and paged load-more. Every trigger funnels into search, which builds a
 * PatrolListRequest from the current filters and passes it to the presenter. Results come back
 * through requestPatrolSuccess or requestPatrolFailed. Page 1 replaces the list and resets the
 * page counter, later pages append, and a failed later page rolls the counter back. Nothing is
 * requested while the project id is empty; updateProject from the hosting activity supplies the id
 * and reloads.
 */
package hik.ebg.livepreview.imagepratrol.activity.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.norbelia.rx_base.mvp.IMVPFragment;
import com.norbelia.rx_base.recyclerview.EmptyAbleSwipeRecyclerView;
import com.norbelia.rx_base.widget.BaseSearchBar;
import com.norbelia.rx_base.widget.calendar.data.CalendarDay;
import com.norbelia.rx_base.widget.calendar.utils.CalendarUtils;
import com.norbelia.rx_base.widget.dialog.CalendarVerBottomSheetFragment;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.imagepratrol.activity.detail.PatrolDetailActivity;
import hik.ebg.livepreview.imagepratrol.data.PatrolListRequest;
import hik.ebg.livepreview.imagepratrol.data.PatrolListResponse;

import java.util.Arrays;

/**
 * 巡查
 */
public class PatrolListFragment extends IMVPFragment<PatrolListContract.IView, PatrolListPresenter> implements PatrolListContract.IView,
        SwipeRecyclerView.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
        TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Used as the tag when the date picker sheet is shown.
     */
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Page numbers start here; a response carrying this page number replaces the list instead of
     * appending.
     */
    private static final int START_PAGE = 1;
    private EmptyAbleSwipeRecyclerView mRecycleView;
    private SwipeRefreshLayout mRefreshLayout;
    private BaseSearchBar mSearchBar;
    /**
     * Last page requested: advanced by onLoadMore, reset by page-1 searches and stepped back when
     * a later page fails.
     */
    private int mNowPage = START_PAGE;
    private PatrolListAdapter mAdapter;

    private TextView mStartTimeView;
    private TextView mEndTimeView;
    /**
     * Handle status sent with each request: the tab index plus one, or -1 when there are no
     * arguments.
     */
    private int mType = -1;
    /**
     * Project whose records are listed; while empty, search does nothing.
     */
    private String mProjectId = "";
    private String mPersonName = "";
    private int mPatrolType = 0;
    private String mPersonId = "";

    /**
     * Start of the chosen range; null sends no start date and shows the placeholder text.
     */
    private CalendarDay mStartDate;

    // 1 为类型，2为项目id
    public static PatrolListFragment newInstance(int tabIndex, String projectId, String personName, String personId, int patrolType) {
        // The tab is stored as status tabIndex + 1, so the second tab (index 1) requests status 2;
        // initEvent reads these arguments back.
        PatrolListFragment fragment = new PatrolListFragment();
        Bundle args = new Bundle();
        args.putInt("type", tabIndex + 1);
        args.putInt("patrol_type", patrolType);
        args.putString("project_id", projectId);
        args.putString("person_name", personName);
        args.putString("person_id", personId);
        fragment.setArguments(args);
        return fragment;
    }

    public static final String PATROL_LIST_BEAN = "patrol_bean";
    public static final int RESULT_REFRESH = 1;

    /**
     * End of the chosen range; null sends no end date.
     */
    private CalendarDay mEndDate;

    @Override
    public int createView() {
        return R.layout.fragment_image_patrol_deal;
    }

    @Override
    public void initView(View rootView) {
        mRecycleView = rootView.findViewById(R.id.recycler_view);
        View emptyView = rootView.findViewById(R.id.empty_layout);
        mRecycleView.setEmptyView(emptyView, 1);
        mRecycleView.setStartCheck(true);
        mRecycleView.useDefaultLoadMore();
        mRecycleView.setAutoLoadMore(true);
        mRecycleView.setLoadMoreListener(this);
        mRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mSearchBar = rootView.findViewById(R.id.search_layout);
        mSearchBar.setEditorActionListener(this);
        mStartTimeView = rootView.findViewById(R.id.start_time);
        mStartTimeView.setOnClickListener(this);
        mEndTimeView = rootView.findViewById(R.id.end_time);
        mEndTimeView.setOnClickListener(this);
        mSearchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the box holds text.
                if (!StringUtils.isEmpty(s)) {
                    mSearchBar.setRightDrawable(ContextCompat.getDrawable(requireContext(), com.norbelia.rx_base.R.mipmap.rx_close_icon));
                } else {
                    mSearchBar.setRightDrawable(null);
                }
            }
        });
        mSearchBar.setRightBtnViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also reloads from page 1 with no keyword.
                mSearchBar.getEditText().setText("");
                search(START_PAGE);
            }
        });
        mRecycleView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {
                // The report id comes from the adapter's current list; request code 1 is matched
                // in onActivityResult.
                Intent intent = new Intent(requireActivity(), PatrolDetailActivity.class);
                intent.putExtra("project_id", mProjectId);
                intent.putExtra("report_id", mAdapter.getData().get(adapterPosition).getReportId());
                intent.putExtra("person_id", mPersonId);
                startActivityForResult(intent, 1);
            }
        });
        mAdapter = new PatrolListAdapter();
        mRecycleView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful return with data from the detail screen (request code 1). Its
        // boolean "type" extra, true when absent, decides whether page 1 reloads; any other result
        // goes to the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            boolean isRefresh = data.getBooleanExtra("type", true);
            if (isRefresh) onRefresh();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initEvent() {
        // Reads the arguments before the first search. A missing bundle keeps the field defaults,
        // including the empty project id, so that search returns at once. search uses the refresh
        // layout and the search bar, so initView must have run before this.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("type", -1);
            mProjectId = bundle.getString("project_id");
            mPersonName = bundle.getString("person_name");
            mPersonId = bundle.getString("person_id");
            mPatrolType = bundle.getInt("patrol_type", 0);
        }
        search(START_PAGE);
    }

    @Override
    public void onClick(View v) {
        // Both date fields open the same range picker, seeded with the current range. Its callback
        // sets both ends, updates the labels and reloads page 1.
        if (v.getId() == R.id.start_time || v.getId() == R.id.end_time) {
            CalendarVerBottomSheetFragment
                    .newInstance((start, end) -> {
                        mStartDate = start;
                        mEndDate = end;
                        mStartTimeView.setText(start == null ? "开始日期" : CalendarUtils.getDateString(start.getCalendar(), "/"));
                        mEndTimeView.setText(end == null ? "结束日期" : CalendarUtils.getDateString(end.getCalendar(),"/"));
                        search(START_PAGE);
                    }, mStartDate, mEndDate).show(getChildFragmentManager(), TAG);
        }
    }

    @Override
    public void onLoadMore() {
        // The pre-increment requests the next page, so after page 1 it asks for page 2;
        // requestPatrolFailed steps the counter back if that fails.
        search(++mNowPage);
    }

    @Override
    public void onRefresh() {
        search(START_PAGE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search action or an unspecified action runs the search and hides the keyboard.
        // Returning false lets the editor continue its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            search(START_PAGE);
            KeyboardUtils.hideSoftInput(mSearchBar.getEditText());
            mSearchBar.getEditText().clearFocus();
        }
        return false;
    }

    /**
     * Called by the activity when a project is chosen or a page becomes current. Empty ids and the
     * id already shown are ignored, so only a real change reloads page 1.
     */
    public void updateProject(String id) {
        if (!TextUtils.isEmpty(id) && !id.equals(mProjectId)) {
            mProjectId = id;
            search(START_PAGE);
        }
    }

    private void search(int page) {
        // Until a project id arrives, any trigger only stops the spinner.
        if (TextUtils.isEmpty(mProjectId)) {
            mRefreshLayout.setRefreshing(false);
            return;
        }
        // Page 1 shows the spinner and resets the counter, so load-more after a refresh continues
        // from page 2.
        if (page == START_PAGE) {
            mRefreshLayout.setRefreshing(true);
            // 重新从第一页开始加载时重置页码
            mNowPage = START_PAGE;
        }
        PatrolListRequest request = new PatrolListRequest();
        request.setPageNo(page);
        request.setPageSize(20);
        request.setHandleStatus(mType);
        // Dates are sent with slash separators, matching the labels; a null end is sent as null.
        request.setStartDate(mStartDate == null ? null : CalendarUtils.getDateString(mStartDate.getCalendar(), "/"));
        request.setEndDate(mEndDate == null ? null : CalendarUtils.getDateString(mEndDate.getCalendar(), "/"));
        request.setPersonId(mPersonId);
        request.setPatrolType(mPatrolType);
        // The request takes a list of project ids; here it holds only the current one.
        request.setProjectId(Arrays.asList(mProjectId));
        if (mSearchBar.getEditText().getText() != null)
            request.setReportName(mSearchBar.getEditText().getText().toString());
        mPresenter.requestDealList(request);
    }

    @Override
    public void requestPatrolSuccess(PatrolListResponse response) {
        mRefreshLayout.setRefreshing(false);
        if (response != null) {
            // The page number in the response decides the mode: page 1 replaces the list, any
            // other page appends.
            mAdapter.setData(response.getList(), response.getPageNo() != START_PAGE);
            // More pages remain while the loaded rows are fewer than the total. With a total of
            // 45, 20 and then 40 rows keep load-more on, and 45 turns it off.
            mRecycleView.loadMoreFinish(false, mAdapter.getData().size() < response.getTotal());
        }
    }

    @Override
    public void requestPatrolFailed(String errorMsg) {
        mRefreshLayout.setRefreshing(false);
        // Only a failed later page steps the counter back, so the next load-more retries that
        // page. For example, a failed page 3 returns mNowPage to 2 and keeps load-more enabled.
        if (mNowPage > START_PAGE) {
            mNowPage--;
            mRecycleView.loadMoreFinish(false, true);
        }
        Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_SHORT).show();
    }
}
