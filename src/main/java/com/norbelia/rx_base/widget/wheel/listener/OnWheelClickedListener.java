package com.norbelia.rx_base.widget.wheel.listener;

import com.norbelia.rx_base.widget.wheel.WheelView;

/**
 * Wheel item onClick listener interface.
 */
public interface OnWheelClickedListener {

    /**
     * Callback method to be invoked when wheel item clicks.
     *
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
