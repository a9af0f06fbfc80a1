// Stand-in for SmartRefreshLayout's layout (served builds use the pre-AndroidX support library): a
// vertical column with the header above the content; the header shows while refreshing.
// autoRefresh() starts a refresh, which the listener ends with finishRefresh(success).
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private RefreshHeader header;
    private OnRefreshListener listener;
    private boolean refreshing;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        header.getView().setVisibility(refreshing ? View.VISIBLE : View.GONE);
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (refreshing) {
            return false;
        }
        if (header == null) {
            setRefreshHeader(new ClassicsHeader(getContext()));
        }
        refreshing = true;
        header.getView().setVisibility(View.VISIBLE);
        header.onRefreshing(this);
        handler.post(() -> {
            if (refreshing && listener != null) {
                listener.onRefresh(this);
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (!refreshing) {
            return this;
        }
        refreshing = false;
        final RefreshHeader shown = header;
        handler.postDelayed(() -> {
            if (!refreshing && header == shown) {
                shown.getView().setVisibility(View.GONE);
            }
        }, shown.onFinish(this, success));
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }
}
