/*
 * Shows saved search strings for one search type and passes user actions to
 * SearchHistoryPresenter, which stores the list and sends it back through showHistoryList. init
 * reads the type, creates the adapter and asks for the stored list. initEvent then wires row taps,
 * row deletes and the clear button to the adapter that init created. A tapped entry goes to the
 * parent's listener and then moves to the top of history. updateHistory lets the parent record a
 * query that was typed in.
 */
package com.norbelia.sunacnode.search.history;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.rx_base.mvp.IMVPFragment;
import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.sunacnode.R;

import java.util.List;

public class SearchHistoryFragment extends IMVPFragment<SearchHistoryContract.IView, SearchHistoryPresenter> implements
        SearchHistoryContract.IView {

    private static final String INTENT_TYPE = "intent_type";

    private RelativeLayout btnDelete;
    private RecyclerView mListView;

    private HistoryListAdapter mAdapter;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Search type taken from the arguments. It is passed on every presenter call, so each type
     * keeps its own history.
     */
    private int type;

    public static SearchHistoryFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_TYPE, type);
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int createView() {
        return R.layout.zx_fragment_search_history;
    }

    @Override
    public void initView(View v) {
        btnDelete = v.findViewById(R.id.btn_delete);
        mListView = v.findViewById(R.id.list_view);
    }

    @Override
    public void init() {
        super.init();
        type = getArguments().getInt(INTENT_TYPE);
        initList();

        mPresenter.requestHistoryList(type);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * 初始化list
     */
    private void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        mListView.setLayoutManager(linearLayoutManager);
        mAdapter = new HistoryListAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mListView.setHasFixedSize(true);
    }

    @Override
    public void initEvent() {
        mAdapter.setOnItemDeleteClickListener(new HistoryListAdapter.OnItemDeleteClickListener() {
            @Override
            public void onItemDeleteListener(String content) {
                mPresenter.deleteHistory(type, content);
            }
        });

        mAdapter.setItemClickListener(new CommonAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, String item) {
                // The parent is notified before history is reordered. With no listener set, the
                // tap still promotes the entry.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClickListener(item);
                }
                mPresenter.updateHistoryList(type, item);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.cleanHistory(type);
            }
        });
    }

    /**
     * Called by the parent after a keyboard search. The presenter puts the content at the top and
     * refreshes the list.
     */
    public void updateHistory(String content) {
        mPresenter.updateHistoryList(type, content);
    }

    @Override
    public void showHistoryList(List<String> list) {
        // cleanHistory sends null here rather than an empty list.
        mAdapter.setDataList(list);
    }

    public interface OnItemClickListener {
        void onItemClickListener(String content);
    }
}
