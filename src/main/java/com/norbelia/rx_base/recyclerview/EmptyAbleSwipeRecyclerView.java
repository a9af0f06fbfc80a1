package com.norbelia.rx_base.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * SwipeRecyclerView that shows its empty view while it holds no rows. The check
 * starts with setStartCheck(true), so no empty view flashes before the first load.
 */
public class EmptyAbleSwipeRecyclerView extends SwipeRecyclerView {
    private View mEmptyView;
    /**
     * Rows that are not data (e.g. the load-more footer).
     */
    private int mExtraCount;
    private boolean mStartCheck;
    private RecyclerView.Adapter<?> mObserved;

    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyAbleSwipeRecyclerView(Context context) {
        super(context);
    }

    public EmptyAbleSwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyAbleSwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mObserved != null) {
            mObserved.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        mObserved = getAdapter();
        if (mObserved != null) {
            mObserved.registerAdapterDataObserver(mObserver);
        }
        checkIfEmpty();
    }

    /**
     * @param extraCount rows of the list that are not data, such as a load-more footer
     */
    public void setEmptyView(View emptyView, int extraCount) {
        mEmptyView = emptyView;
        mExtraCount = extraCount;
        checkIfEmpty();
    }

    public void setStartCheck(boolean startCheck) {
        mStartCheck = startCheck;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (mEmptyView == null) {
            return;
        }
        Adapter<?> adapter = getAdapter();
        boolean empty = mStartCheck && (adapter == null || adapter.getItemCount() - mExtraCount <= 0);
        mEmptyView.setVisibility(empty ? VISIBLE : GONE);
    }
}
