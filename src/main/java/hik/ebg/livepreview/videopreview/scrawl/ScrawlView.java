/*
 * Draws a bitmap scaled to fit and centred in the view, and records finger strokes as paths. A
 * matrix maps picture coordinates to view coordinates, and its inverse maps touches back. onDraw
 * applies the matrix to the bitmap and the paths together, and getResultBitmap redraws the same
 * paths with the same paint onto an unscaled copy. The matrix must be rebuilt whenever the bitmap
 * or the view size changes, which setBitmap and onSizeChanged both do.
 */
package hik.ebg.livepreview.videopreview.scrawl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a snapshot fitted to the view and lets the finger draw red strokes on it. Strokes are kept
 * in picture coordinates, so the result has the snapshot's own size.
 */
public class ScrawlView extends View {
    /**
     * Shared by onDraw and getResultBitmap, so strokes look the same on screen and in the result.
     * The width of 6 is in picture pixels, because the canvas is scaled by the matrix before paths
     * are drawn.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> paths = new ArrayList<>();
    /**
     * Picture-to-view transform. It stays the identity until the view has both a size and a
     * bitmap.
     */
    private final Matrix matrix = new Matrix();
    /**
     * View-to-picture transform, used only to map touch points.
     */
    private final Matrix inverse = new Matrix();
    private Bitmap bitmap;
    /**
     * The stroke being drawn now. It is already in paths, so each lineTo shows on the next redraw.
     */
    private Path current;

    public ScrawlView(Context context) {
        this(context, null);
    }

    public ScrawlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(6);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Old strokes are in the previous picture's coordinates, so they are dropped.
        paths.clear();
        updateMatrix();
        invalidate();
    }

    /**
     * Removes the last stroke; false when there is none.
     */
    public boolean undo() {
        if (paths.isEmpty()) {
            return false;
        }
        paths.remove(paths.size() - 1);
        invalidate();
        return true;
    }

    /**
     * The snapshot with every stroke drawn on it, or null without a snapshot.
     */
    public Bitmap getResultBitmap() {
        if (bitmap == null) {
            return null;
        }
        // The copy keeps the cached snapshot untouched. ARGB_8888 and mutable are needed for a
        // Canvas to draw into it.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        matrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // Example: a 1920×1080 picture in a 1080×1920 view is scaled by 0.5625 to 1080×607.5
            // and moved 656.25 down to centre it.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // An identity matrix inverts to the identity, so before layout touches map one to one.
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Example: with the matrix above, a touch at (540, 960) maps back to (960, 540), the
        // picture's centre.
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each down starts a separate path, so undo removes one stroke at a time.
                current = new Path();
                current.moveTo(point[0], point[1]);
                paths.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // current is null only before the first down on this view.
                if (current != null) {
                    current.lineTo(point[0], point[1]);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
