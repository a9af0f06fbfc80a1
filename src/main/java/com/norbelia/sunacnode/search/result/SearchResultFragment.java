/*
 * Shows paged search results in a swipe-refresh list that loads more pages on its own. A refresh
 * resets pageNo to 1 and asks the presenter for the first page, while reaching the end of the list
 * raises pageNo and asks for the next one. The presenter answers through showSearchResultList or
 * showSearchError. Both callbacks read the shared pageNo to decide whether to replace the rows or
 * append to them, so pageNo must still hold the requested page when the reply arrives. startSearch
 * swaps in a new key and starts an automatic refresh.
 */
package com.norbelia.sunacnode.search.result;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.rx_base.mvp.IMVPFragment;
import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.rx_base.recyclerview.EmptyAbleSwipeRecyclerView;
import com.norbelia.sunacnode.R;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;
import com.norbelia.sunacnode.search.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class SearchResultFragment extends IMVPFragment<SearchResultContract.IView, SearchResultPresenter>
        implements SearchResultContract.IView, SwipeRefreshLayout.OnRefreshListener {
    private static final String INTENT_SEARCH_KEY = "intent_search_key";
    private static final String INTENT_TYPE = "intent_type";
    private EmptyAbleSwipeRecyclerView mListView;
    private ResultListAdapter mAdapter;
    private String key;
    /**
     * Starts at 1. onRefresh resets it to 1 and load-more raises it, while showSearchError steps
     * it back after a failed page beyond the first.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private int type;
    private SwipeRefreshLayout mRefreshLayout;
    private View emptyView;
    private String projectId;

    private OnItemClickListener mOnItemClickListener;

    public static SearchResultFragment newInstance(String key, String projectId, int type) {
        Bundle args = new Bundle();
        args.putString(INTENT_SEARCH_KEY, key);
        args.putInt(INTENT_TYPE, type);
        // This key is read back under the same literal in initIntent, so the two must stay in
        // step.
        args.putString("project_id", projectId);

        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnItemCLickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int createView() {
        return R.layout.zx_fragment_search_result;
    }

    @Override
    public void initView(View rootView) {
        mListView = rootView.findViewById(R.id.list_view);
        mRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        emptyView=rootView.findViewById(com.norbelia.rx_base.R.id.empty_layout);
    }

    @Override
    public void init() {
        super.init();
        initIntent();
        initList();
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mListView.setLayoutManager(layoutManager);
        mAdapter = new ResultListAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mListView.useDefaultLoadMore();
        mListView.setAutoLoadMore(true);
        mListView.setEmptyView(emptyView, 1);

    }

    private void initIntent() {
        type = getArguments().getInt(INTENT_TYPE);
        // The argument is used only while key is still null, so a key stored earlier through
        // startSearch is not replaced by the original argument.
        if (key == null) {
            key = getArguments().getString(INTENT_SEARCH_KEY);
        }
        projectId=getArguments().getString("project_id");
    }


    @Override
    public void initEvent() {
        mAdapter.setItemClickListener(new CommonAdapter.OnItemClickListener<NodeInfoBean>() {
            @Override
            public void onItemClick(int position, NodeInfoBean item) {
                if (SearchResultFragment.this.mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(SearchResultFragment.this, item);
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(this);
        mListView.setLoadMoreListener(new SwipeRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request is sent, and showSearchError takes it
                // back by one if that request fails.
                pageNo++;
                mPresenter.startSearch(key,projectId,  pageNo, pageSize, type);
            }
        });
    }

    public void autoRefresh() {
        // Before initView has bound the layout this does nothing. A key passed to startSearch at
        // that point is still kept and picked up by initIntent.
        if (mRefreshLayout == null) {
            return;
        }
        mListView.scrollToPosition(0);
        // Posting defers turning the spinner on until the layout's queue runs it. The delayed
        // runnable then calls onRefresh 500 ms later, which loads page 1.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                    }
                }, 500);

            }
        });
    }

    public void startSearch(String key) {
        this.key = key;
        autoRefresh();
    }


    @Override
    public void showSearchResultList(List<NodeInfoBean> list, boolean hasMore) {
        mListView.setStartCheck(true);
        // A null list ends both the spinner and the load-more footer. The rows are cleared only
        // when page 1 was requested, so a null later page keeps what is already shown.
        if (list == null) {
            mRefreshLayout.setRefreshing(false);
            mListView.loadMoreFinish(false, false);
            if (pageNo == 1) {
                mAdapter.setDataList(null);
            }
            return;
        }


        // Page 1 replaces the rows and stops the pull spinner, and later pages are appended. For
        // example, a second page of 20 with a total of 45 is added below the first 20, and hasMore
        // stays true.
        if (pageNo == 1) {
            mRefreshLayout.setRefreshing(false);
            mAdapter.setDataList(list);
        }
        else {
            mAdapter.addDataList(list);
        }
        mListView.loadMoreFinish(list.isEmpty(), hasMore);

    }

    @Override
    public void showSearchError(String msg) {
        ToastUtils.showShort(msg);
        // roll back the page advanced by a failed load-more
        if (pageNo > 1) {
            pageNo--;
        }
        // Both the spinner and the load-more footer are closed, because the error may come from
        // either a refresh or a load-more request.
        mRefreshLayout.setRefreshing(false);
        mListView.loadMoreFinish(false, false);
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        mPresenter.startSearch(key,projectId, pageNo, pageSize, type);
    }
}
