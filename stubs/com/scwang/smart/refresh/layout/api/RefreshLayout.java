// Stand-in for SmartRefreshLayout's RefreshLayout API (served builds use the pre-AndroidX support library).
package com.scwang.smart.refresh.layout.api;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    boolean autoRefresh();

    RefreshLayout finishRefresh(boolean success);

    boolean isRefreshing();
}
