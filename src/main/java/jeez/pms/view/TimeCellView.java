/*
 * Keeps a list of minute ranges within one hour, each clamped to 0..60, and paints each range as a
 * filled rectangle. A range covers its fraction of the view's width and the view's full height.
 * Both setters replace the whole list and then invalidate, so onDraw repaints.
 */
package jeez.pms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One hour cell of the time table. The periods taken within the hour (minutes "start-end",
 * e.g. "10-40") are painted over the cell's width; null clears them.
 */
public class TimeCellView extends View {

	private final List<int[]> periods = new ArrayList<int[]>();
	private final Paint paint = new Paint();

	public TimeCellView(Context context) {
		super(context);
		init();
	}

	public TimeCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setColor(Color.parseColor("#ff8c59"));
	}

	public void setStartAndEnd(List<String> list) {
		periods.clear();
		if (list != null) {
			for (String s : list) {
				// A null entry yields no parts. An entry with other than one dash, or with a part
				// that is not a number, is skipped silently while the other entries are still
				// added.
				String[] parts = s == null ? new String[0] : s.split("-");
				if (parts.length == 2) {
					try {
						addPeriod(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
					} catch (NumberFormatException ignored) {
					}
				}
			}
		}
		invalidate();
	}

	public void setStartAndEnd(int startMinute, int endMinute) {
		periods.clear();
		addPeriod(startMinute, endMinute);
		invalidate();
	}

	private void addPeriod(int start, int end) {
		// Both ends are clamped first, and a range that is then empty or reversed is dropped. For
		// example, (50, 70) becomes 50-60, but (40, 10) adds nothing.
		start = Math.max(0, Math.min(60, start));
		end = Math.max(0, Math.min(60, end));
		if (end > start) {
			periods.add(new int[] { start, end });
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		for (int[] p : periods) {
			// Minutes map linearly to pixels: on a 120 px wide cell, 10-40 paints from x=20 to
			// x=80.
			canvas.drawRect(w * p[0] / 60f, 0, w * p[1] / 60f, getHeight(), paint);
		}
	}
}
