package com.norbelia.rx_base.widget.wheel;

import java.util.TimerTask;

/**
 * 平滑滚动的实现类 | smoothScroll implement class
 */
final class SmoothScrollTimerTask extends TimerTask {
	private final IOSWheelView loopView;
    private int realTotalOffset;
	private int realOffset;
	private int offset;

	/**
	 * Timer task that scrolls by offset in shrinking steps until the wheel is aligned.
	 */
	SmoothScrollTimerTask(IOSWheelView loopview, int offset) {
        super();
		this.loopView = loopview;
		this.offset = offset;
		this.realTotalOffset = Integer.MAX_VALUE;
		this.realOffset = 0;
    }

	@Override
	public final void run() {
        // Integer.MAX_VALUE marks the first tick. On that tick the remaining distance becomes
        // offset.
        if (realTotalOffset == Integer.MAX_VALUE) {
            realTotalOffset = offset;
        }
        //把要滚动的范围细分成10小份,按10小份单位来重绘 ｜ To segment the scrolling range into 10 shares and redraw it in 10 share units
		realOffset = (int) ((float) realTotalOffset * 0.1F);
        //如果每次滚动小于1,则让其末速度为1,然后等于0,去终止本次滚动 | If each scroll is less than 1, make its final speed 1, then equal to 0, to terminate the scrolling
		if (realOffset == 0) {
            // Below 10 px remaining, the step would truncate to 0, so it is forced to ±1. For
            // example, 35 px gives steps 3, 3, 2 and so on, then 1.
            if (realTotalOffset < 0) {
				realOffset = -1;
            } else {
                realOffset = 1;
            }
        }
		// The scroll stops with up to 1 px remaining. onStop is posted to run on the view's
		// thread.
		if (Math.abs(realTotalOffset) <= 1) {
            loopView.cancelFuture();
            loopView.post(new Runnable() {
                @Override
                public void run() {
					loopView.onStop();
                }
            });
        } else {
			loopView.totalScrollY = loopView.totalScrollY + realOffset;
            //这里如果不是循环模式,则点击到头尾的时候,不会往下滚动,要调回来 | Here if it is not the loop mode, the roll back will not be scrolled,
            // and back to it when clicked to head tail
			if (!loopView.isCyclic) {
				float itemHeight = loopView.itemHeight;
				float top = (-loopView.initPosition) * itemHeight;
				float bottom = (loopView.getItemsCount() - 1 - loopView.initPosition) * itemHeight;
				// Reaching an end of a non-cyclic wheel undoes this step and cancels the task.
				if (loopView.totalScrollY <= top || loopView.totalScrollY >= bottom) {
					loopView.totalScrollY = loopView.totalScrollY - realOffset;
					loopView.cancelFuture();
                    return;
                }
            }
			loopView.handler.sendEmptyMessage(MessageHandler.WHAT_INVALIDATE_LOOP_VIEW);
            realTotalOffset = realTotalOffset - realOffset;
        }
    }
}
