/*
 * Records finger strokes on a view-sized bitmap and keeps each finished stroke with its own paint.
 * Touch-down starts mPath, moves extend it, and release stores it in savePath, paints it onto the
 * bitmap and clears deletePath. undo and redo move strokes between the two lists and repaint the
 * bitmap from savePath.
 */
package jeez.pms.mobilesys.jztuya;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Doodle surface over a photo. Each stroke uses the current color and srokeWidth; with
 * isdrawline a stroke is a straight line from touch-down to release, otherwise it follows the
 * finger. Strokes are kept so undo/redo can remove and restore them; mBitmap holds the
 * rendering.
 */
public class TuyaView extends View {

	/**
	 * Static, so every TuyaView shares it; newPaint reads it at touch-down, so a change only
	 * affects strokes started later.
	 */
	public static int color = Color.parseColor("#fe0000");
	public static int srokeWidth = 15;

	public boolean isdrawline = false;
	public boolean iswrite = false;
	public Bitmap mBitmap;

	private Canvas mCanvas;
	private Path mPath;
	private Paint mPaint;
	private float startX, startY;
	/**
	 * Finished strokes in drawing order; redraw rebuilds the bitmap from this list alone.
	 */
	private final List<DrawPath> savePath = new ArrayList<DrawPath>();
	private final List<DrawPath> deletePath = new ArrayList<DrawPath>();
	private final Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);

	private static class DrawPath {
		Path path;
		Paint paint;
	}

	public TuyaView(Context context) {
		super(context);
	}

	public TuyaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero size keeps the old bitmap; otherwise a new one is made at the new size and redraw
		// replays the saved strokes onto it.
		if (w > 0 && h > 0) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			redraw();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		}
		// The stroke in progress is not on the bitmap yet, so it is painted on top; mPath is null
		// between strokes.
		if (mPath != null) {
			canvas.drawPath(mPath, mPaint);
		}
	}

	private Paint newPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(color);
		paint.setStrokeWidth(srokeWidth);
		return paint;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPaint = newPaint();
			mPath = new Path();
			mPath.moveTo(x, y);
			startX = x;
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPath == null) {
				break;
			}
			// Straight-line mode rebuilds the path on each move, leaving only the segment from the
			// touch-down point to the finger.
			if (isdrawline) {
				mPath.reset();
				mPath.moveTo(startX, startY);
				mPath.lineTo(x, y);
			} else {
				mPath.lineTo(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPath == null) {
				break;
			}
			if (isdrawline) {
				mPath.reset();
				mPath.moveTo(startX, startY);
			}
			mPath.lineTo(x, y);
			DrawPath dp = new DrawPath();
			dp.path = mPath;
			dp.paint = mPaint;
			savePath.add(dp);
			deletePath.clear();
			// Before the first size change there is no canvas; the stroke is still saved and shows
			// once onSizeChanged calls redraw.
			if (mCanvas != null) {
				mCanvas.drawPath(mPath, mPaint);
			}
			mPath = null;
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void redraw() {
		if (mCanvas == null) {
			return;
		}
		// Erasing first and replaying in list order keeps later strokes on top.
		mBitmap.eraseColor(Color.TRANSPARENT);
		for (DrawPath dp : savePath) {
			mCanvas.drawPath(dp.path, dp.paint);
		}
		invalidate();
	}

	/** Removes the last stroke; returns how many strokes are left to undo. */
	public int undo() {
		// With three strokes, undo moves the third to deletePath and returns 2; with none it
		// changes nothing and returns 0.
		if (!savePath.isEmpty()) {
			deletePath.add(savePath.remove(savePath.size() - 1));
			redraw();
		}
		return savePath.size();
	}

	/** Restores the last undone stroke; returns how many are left to redo. */
	public int redo() {
		if (!deletePath.isEmpty()) {
			savePath.add(deletePath.remove(deletePath.size() - 1));
			redraw();
		}
		return deletePath.size();
	}
}
