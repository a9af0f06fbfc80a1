/*
 * Reports the scroll position to a listener after each scroll change, using the first child's
 * measured width as the content width.
 */
package jeez.pms.mobilesys.jztuya;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that tells its listener when it reaches the left end, the right end,
 * or scrolls in between.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private OnScrollListener1 onScrollListener;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener1 onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, it behaves as a plain HorizontalScrollView.
		if (onScrollListener == null) {
			return;
		}
		View child = getChildAt(0);
		if (l <= 0) {
			onScrollListener.onLeft();
		} else if (child != null && l + getWidth() >= child.getMeasuredWidth()) {
			onScrollListener.onRight();
		} else {
			onScrollListener.onScroll();
		}
	}
}
