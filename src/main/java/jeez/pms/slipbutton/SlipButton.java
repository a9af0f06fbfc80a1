/*
 * Custom View switch: onMeasure asks for 52 by 30 dp unless the parent dictates a size, onDraw
 * paints the track and knob from NowChoose and the enabled state, and onTouchEvent turns each
 * finger lift into setChecked(!NowChoose), which redraws and notifies. NowChoose is public, so
 * code that writes it directly changes the state without a redraw or a listener call.
 */
package jeez.pms.slipbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a knob. A tap flips NowChoose and, while
 * isChgLsnOn is true, tells the listener.
 */
public class SlipButton extends View {

	public boolean NowChoose = false;
	public boolean isChgLsnOn = true;

	private String strName = "";
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipButton(Context context) {
		super(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChecked(boolean checked) {
		// changed is taken before the write, so setting the value it already has redraws but does
		// not fire the listener.
		boolean changed = NowChoose != checked;
		NowChoose = checked;
		invalidate();
		if (changed && isChgLsnOn && listener != null) {
			listener.OnChanged(strName, NowChoose);
		}
	}

	public void SetOnChangedListener(String name, OnChangedListener l) {
		strName = name;
		listener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
				resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the height, so the track ends are full semicircles and the knob centre sits r
		// in from either end; at 30 dp and density 2, h is 60, r is 30 and the knob radius is 28.
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(!isEnabled() ? Color.LTGRAY : NowChoose ? Color.rgb(76, 217, 100) : Color.rgb(200, 200, 200));
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(NowChoose ? w - r : r, r, r - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Returning true for ACTION_DOWN keeps the gesture coming, so ACTION_UP arrives; only the
		// up toggles, so a press flips the switch once even if the finger ends outside the view.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setChecked(!NowChoose);
		}
		return true;
	}
}
