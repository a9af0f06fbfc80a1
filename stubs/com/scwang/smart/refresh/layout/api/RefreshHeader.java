// Stand-in for SmartRefreshLayout's RefreshHeader (served builds use the pre-AndroidX support library).
package com.scwang.smart.refresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    void onRefreshing(RefreshLayout layout);

    /** Shows the outcome; returns how long (ms) it stays before the header hides. */
    int onFinish(RefreshLayout layout, boolean success);
}
