/*
 * Draws a red filled circle centred in the view, with a radius of half the smaller side, and the
 * count in white text whose size equals that radius. showView stores the count and invalidates,
 * which schedules this redraw.
 */
package jeez.pms.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Red bubble with the number of new messages below the visible part of the chat. */
public class BuddleView extends View {

	private int num;
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BuddleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgPaint.setColor(Color.RED);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Shows num (99+ above 99). */
	public void showView(int num) {
		this.num = num;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, bgPaint);
		textPaint.setTextSize(r);
		String text = num > 99 ? "99+" : String.valueOf(num);
		// Subtracting half of ascent plus descent centres the text vertically. Ascent is negative,
		// so ascent -10 and descent 3 put the baseline 3.5 px below the centre.
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
