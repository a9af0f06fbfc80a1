package com.norbelia.rx_base.widget.wheel.listener;

import android.view.View;

/**
 * Wheel changed listener interface. <br/>
 * The onChanged() method is called whenever current wheel positions is changed:
 * 1. New Wheel position is set (.setCurrentItem(item))
 * 2. Wheel view is scrolled
 */
public interface OnWheelChangedListener {

    /**
     * Receives only the view. onChanged also gets the index and value.
     */
    public abstract void onStop(View wv);

    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel  the wheel view whose state has changed
     * @param index     the current item index
     * @param step    selected value
     */
    void onChanged(View wheel, int index, int step);
}
