package jeez.pms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose click listener fires on a tap (a touch that did not scroll).
 */
public class MyScrollView extends ScrollView {

	private float downY;
	private int touchSlop;

	public MyScrollView(Context context) {
		this(context, null);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(ev.getY() - downY) < touchSlop) {
				performClick();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
