/*
 * Relays message codes sent by the wheel's timer tasks to the wheel view. One code redraws the
 * view and the other starts a fling-type smooth scroll.
 */
package com.norbelia.rx_base.widget.wheel;

import android.os.Handler;
import android.os.Message;

/**
 * handler 消息控制器
 */
final class MessageHandler extends Handler {

    public final static int WHAT_INVALIDATE_LOOP_VIEW = 1000;
    public final static int WHAT_SMOOTH_SCROLL = 2000;

    final IOSWheelView loopview;

    MessageHandler(IOSWheelView loopview) {
        // The no-argument super() binds this handler to the Looper of the constructing thread, and
        // handleMessage then runs on that thread.
        super();
        this.loopview = loopview;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_INVALIDATE_LOOP_VIEW://重画view（redraw the view）
                loopview.invalidate();
                break;

            case WHAT_SMOOTH_SCROLL://惯性滚动（inertia scroll）
                loopview.smoothScroll(IOSWheelView.ACTION.FLING);
                break;
        }
    }
}
