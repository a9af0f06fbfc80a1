/*
 * Shows the current account's recent search keywords in a drop-down pop-up and keeps them in
 * shared preferences as a JSON array of strings, under a key that includes the account id. Each
 * opening reloads the stored list; adding, deleting one or clearing all changes the in-memory
 * list, redraws the adapter and writes the whole list back. The in-memory list is the same object
 * the adapter holds, and item taps pass the keyword to the select listener.
 */
package com.norbelia.register.register.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.norbelia.register.R;
import com.norbelia.rx_base.UserInfoManager;
import com.norbelia.rx_base.recyclerview.EmptyAbleSwipeRecyclerView;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryWindow extends PopupWindow {
    private Context mContext;
    private EmptyAbleSwipeRecyclerView mRecycleView;
    private SearchHistoryAdapter mAdapter;

    /**
     * Null until loaded from storage or created by addHistory().
     */
    private List<String> mHistoryData;

    interface OnSelectListener {
        void OnSelect(String name);
    }

    private OnSelectListener mSelectListener;

    public SearchHistoryWindow(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.mSelectListener = listener;
    }

    public void initView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.zx_popup_search_history, null);
        contentView.findViewById(R.id.search_history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing to clear, storage is not written.
                if (mHistoryData ==null || mHistoryData.size() == 0) {
                    return;
                }
                mHistoryData.clear();
                mAdapter.update(mHistoryData);
                deleteAll();
            }
        });
        mRecycleView = (EmptyAbleSwipeRecyclerView) contentView.findViewById(R.id.list_view);
        mAdapter = new SearchHistoryAdapter();
        mRecycleView.setAutoLoadMore(false);
        mRecycleView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fixed starting height in pixels; the activity resizes it while the keyboard is open.
        setHeight(800);
        // The list is still null here, so the pop-up starts with no rows.
        mAdapter.update(mHistoryData);
        mRecycleView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (mSelectListener !=null) {
                    mSelectListener.OnSelect(mHistoryData.get(position));
                }
            }
        });
        mAdapter.setmListener(new SearchHistoryAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(String keyword) {
                SearchHistoryWindow.this.delete(keyword);
            }
        });
        mRecycleView.setAdapter(mAdapter);
        setContentView(contentView);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // The list is read after showing, so each opening reflects what was last saved.
        updateDate(getHistoryList());
    }

    private void updateDate(List<String> list) {
        mHistoryData = list;
        mAdapter.update(list);
    }

    private List<String> getHistoryList() {
        return GsonUtils.fromJson(SPUtils.getInstance().getString(obtainCacheKey()),GsonUtils.getListType(String.class));
    }

    private void delete(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        if (mHistoryData==null) {
            return;
        }
        int index = mHistoryData.indexOf(keyword);
        // Only the first match is removed; an unknown keyword still rewrites the stored list
        // unchanged.
        if (index>=0&&index<mHistoryData.size()) {
            mHistoryData.remove(index);
        }
        mAdapter.update(mHistoryData);
        save(mHistoryData);
    }

    private void deleteAll() {
        save(new ArrayList<>());
    }

    public void addHistory(String keyword) {
        // If nothing has been loaded yet, the saved list is loaded first; if none is stored, a new
        // one-entry list is saved.
        if (mHistoryData==null) {
            mHistoryData = getHistoryList();
        }
        if (mHistoryData==null) {
            mHistoryData = new ArrayList<>();
            mHistoryData.add(keyword);
        } else {
            // A repeated keyword moves to the front; a new one drops the last entry once five are
            // held. Example: [a,b,c,d,e] plus f gives [f,a,b,c,d]; plus c gives [c,a,b,d,e].
            if (mHistoryData.contains(keyword)) {
                mHistoryData.remove(keyword);
            }else {
                if (mHistoryData.size()==5) {
                    mHistoryData.remove(mHistoryData.size()-1);
                }
            }
            mHistoryData.add(0,keyword);
        }
        mAdapter.update(mHistoryData);
        save(mHistoryData);
    }

    private void save(List<String> data) {
        String historyDatastr = GsonUtils.toJson(data);
        SPUtils.getInstance().put(obtainCacheKey(),historyDatastr);
    }


    /**
     * Keeps a separate history per account id.
     */
    private String obtainCacheKey() {
        return "acregisiter-search_history-" + UserInfoManager.getInstance().getAccountId();
    }
}
