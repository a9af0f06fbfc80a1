/*
 * Turns the base wheel's three protected hooks (scroll start, scroll end and item tap) into calls
 * on listener lists. Listeners are called in the order they were added, and each call passes this
 * wheel, so one listener can serve several wheels.
 */
package com.norbelia.rx_base.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.norbelia.rx_base.widget.wheel.listener.OnWheelClickedListener;
import com.norbelia.rx_base.widget.wheel.listener.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel that also reports scroll start/end and item taps to its listeners.
 */
public class WheelView extends IOSWheelView {
    /**
     * Both lists accept duplicates, so a listener added twice is called twice for each event.
     */
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    @Override
    protected void onScrollingStarted() {
        for (OnWheelScrollListener l : scrollingListeners) {
            l.onScrollingStarted(this);
        }
    }

    @Override
    protected void onScrollingFinished() {
        for (OnWheelScrollListener l : scrollingListeners) {
            l.onScrollingFinished(this);
        }
    }

    /**
     * The tapped index from the base wheel's hook is passed to each listener unchanged.
     */
    @Override
    protected void onItemClicked(int index) {
        for (OnWheelClickedListener l : clickingListeners) {
            l.onItemClicked(this, index);
        }
    }
}
