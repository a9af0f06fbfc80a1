/*
 * Pages through review records: createView binds the views, init wires the list, and every
 * onResume loads the first page. Pull-to-refresh reloads the start page, and load-more asks for
 * the page after the last one the server returned. The page number in each response decides
 * whether rows replace the list or are appended to it.
 */
package com.norbelia.register.check.record;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norbelia.register.R;
import com.norbelia.register.api.RegisterApi;
import com.norbelia.register.check.CheckListActivity;
import com.norbelia.register.check.CheckListAdapter;
import com.norbelia.register.check.handle.CheckHandleActivity;
import com.norbelia.register.entry.request.VisitorCheckRequest;
import com.norbelia.register.entry.response.VisitorCheckListResponse;
import com.norbelia.rx_base.base.BaseActivity;
import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.recyclerview.EmptyAbleSwipeRecyclerView;
import com.norbelia.rx_base.widget.TitleBarLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import hik.ebg.cq.sunacproject.bean.ProjectBean;

import io.reactivex.disposables.Disposable;

/**
 * 审核记录: every review record of the project passed as "project_id" (a ProjectBean), whatever
 * its state, paged like the review list. A row opens the record's detail.
 */
public class CheckRecordActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, SwipeRecyclerView.LoadMoreListener {

    private ProjectBean mProject;
    private EmptyAbleSwipeRecyclerView mRecycleView;
    private SwipeRefreshLayout mRefreshLayout;
    private CheckListAdapter mAdapter;
    /**
     * The page number from the last response; onLoadMore asks for the one after it.
     */
    private int mNowPage = CheckListActivity.START_PAGE;

    @Override
    public void createView() {
        setContentView(R.layout.activity_check_record);
        // The extra may be missing, and the request then sends a null project id.
        mProject = getIntent().getParcelableExtra("project_id");
        TitleBarLayout titleBar = $(R.id.title_bar);
        titleBar.setTitle(getString(R.string.rx_check_record));
        titleBar.setOnLeftIconClickListener(this::finish);
        TextView emptyText = $(R.id.tv_content);
        emptyText.setText(R.string.no_check_record);
        mRefreshLayout = $(R.id.refresh_layout);
        mRecycleView = $(R.id.recycler_view);
    }

    @Override
    public void init() {
        mAdapter = new CheckListAdapter();
        // The empty layout is shown while the adapter has no rows.
        mRecycleView.setEmptyView($(com.norbelia.rx_base.R.id.empty_layout), 1);
        mRecycleView.setStartCheck(true);
        mRecycleView.useDefaultLoadMore();
        mRecycleView.setAutoLoadMore(true);
        mRecycleView.setLoadMoreListener(this);
        // Opens the record's detail with its id and order type.
        mRecycleView.setOnItemClickListener((view, position) -> {
            VisitorCheckListResponse.CheckListBean bean = mAdapter.getData().get(position);
            Intent intent = new Intent(this, CheckHandleActivity.class);
            intent.putExtra("check.id", bean.getId());
            intent.putExtra("order.type", bean.getOrderType());
            startActivity(intent);
        });
        mRecycleView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initEvent() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page on each return, so records changed on the detail page show
        // up again.
        requestRecords(CheckListActivity.START_PAGE);
    }

    @Override
    public void onRefresh() {
        requestRecords(CheckListActivity.START_PAGE);
    }

    @Override
    public void onLoadMore() {
        requestRecords(mNowPage + 1);
    }

    private void requestRecords(int pageNo) {
        // Only a first-page load shows the refresh spinner; later pages use the load-more footer.
        if (pageNo == CheckListActivity.START_PAGE) {
            mRefreshLayout.setRefreshing(true);
        }
        VisitorCheckRequest request = new VisitorCheckRequest();
        // Every request sends order type "0" and a page size of 20.
        request.setOrderType("0");
        request.setProjectId(mProject == null ? null : mProject.getProjectId());
        request.setPageNo(pageNo);
        request.setPageSize(20);
        HttpUtils.request(HttpUtils.getService(RegisterApi.class).getVisitorCheckList(request),
                new HttpUtils.HttpCallbackImpl<VisitorCheckListResponse>() {
                    @Override
                    public void requestSuccess(VisitorCheckListResponse response) {
                        mRefreshLayout.setRefreshing(false);
                        // A null body only stops the spinner and leaves the list as it is.
                        if (response == null) {
                            return;
                        }
                        // The server's page number, not the requested one, decides the action:
                        // START_PAGE replaces the list and any other page appends to it.
                        mNowPage = response.getPageNo();
                        mAdapter.setData(response.getList(), mNowPage != CheckListActivity.START_PAGE);
                        // More pages are offered while the rows loaded fall short of the total.
                        // With a total of 45, after page 1 20 < 45 so more follow; after three
                        // pages 45 is not below 45 so loading stops.
                        mRecycleView.loadMoreFinish(false, mAdapter.getData().size() < response.getTotal());
                    }

                    @Override
                    public void requestError(String code, String message) {
                        // The page number is unchanged, so the next load-more asks for the same
                        // page again.
                        mRefreshLayout.setRefreshing(false);
                        Toast.makeText(CheckRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void generateDispose(Disposable d) {
                    }
                });
    }
}
