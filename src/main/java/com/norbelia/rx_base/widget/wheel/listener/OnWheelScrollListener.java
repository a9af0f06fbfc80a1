package com.norbelia.rx_base.widget.wheel.listener;

import com.norbelia.rx_base.widget.wheel.WheelView;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling finished.
     *
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
