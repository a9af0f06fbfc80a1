package com.norbelia.rx_base.widget.wheel;

import java.util.TimerTask;

/**
 * Timer task that runs one tick of a fling. Each tick scrolls by a step derived from the remaining
 * speed, then moves that speed 20 closer to zero.
 */
final class InertiaTimerTask extends TimerTask {
	
	private final IOSWheelView loopView;
	private float max;
	private final float velocityY;

	InertiaTimerTask(IOSWheelView loopview, float velocityY) {
		super();
		this.loopView = loopview;
		this.velocityY = velocityY;
		this.max = Integer.MAX_VALUE;
	}

	@Override
	public final void run() {
		// Integer.MAX_VALUE marks the first tick. On that tick the speed is clamped to ±2000 so a
		// hard fling can't skip too many items.
		if (max == Integer.MAX_VALUE){
			//处理滑动速率，防止太快导致跳的item太多（Handle the sliding speed to prevent too fast too many items）
			if (Math.abs(velocityY) > 2000F){
				if (velocityY > 0.0F){
					max = 2000F;
				}else {
					max = -2000F;
				}
			}else {
				max = velocityY;
			}
		}

		//速率消耗没有了，结束惯用滑动 | speed rate is none,end sliding.
		if (Math.abs(max) >= 0.0F && Math.abs(max) <= 20F){
			// Once the fling has ended, a smooth scroll takes over to settle on an item.
			loopView.cancelFuture();
			loopView.handler.sendEmptyMessage(MessageHandler.WHAT_SMOOTH_SCROLL);
			return;
		}
		//20为基点，保证最后都会结束相关的线程 | 20 is the basis to ensure that finally threads will end
		int dy = (int) ((max * 10F) / 1000F);
		loopView.totalScrollY -= dy;
		//非循环模式下到达首尾时反弹（bounce back at the ends when not cyclic）
		if (!loopView.isCyclic){
			float itemHeight = loopView.itemHeight;
			float top = (-loopView.initPosition) * itemHeight;
			float bottom = (loopView.getItemsCount() - 1 - loopView.initPosition) * itemHeight;
			if (loopView.totalScrollY - itemHeight * 0.3 < top){
				top = loopView.totalScrollY + dy;
			}else if (loopView.totalScrollY + itemHeight * 0.3 > bottom){
				bottom = loopView.totalScrollY + dy;
			}

			if (loopView.totalScrollY <= top){
				// The speed is set to ±40 here and then reduced to ±20 below, so the next tick
				// ends the fling.
				max = 40F;
				loopView.totalScrollY = (int) top;
			}else if (loopView.totalScrollY >= bottom){
				loopView.totalScrollY = (int) bottom;
				max = -40F;
			}

		}

		if (max < 0.0F){
			max = max + 20F;
		}else {
			max = max - 20F;
		}

		loopView.handler.sendEmptyMessage(MessageHandler.WHAT_INVALIDATE_LOOP_VIEW);

	}
}
