/*
 * Turns a fling gesture into wheel motion by passing the vertical fling velocity to the wheel's
 * scrollBy.
 */
package com.norbelia.rx_base.widget.wheel.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.norbelia.rx_base.widget.wheel.IOSWheelView;

public class WheelViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final IOSWheelView loopView;

    public WheelViewGestureListener(IOSWheelView loopview) {
        loopView = loopview;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the vertical velocity is used, and the horizontal velocity is ignored.
        loopView.scrollBy(velocityY);
        // Returning true marks the fling as handled.
        return true;
    }
}
