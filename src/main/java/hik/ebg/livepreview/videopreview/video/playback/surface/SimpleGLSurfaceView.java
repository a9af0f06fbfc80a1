/*
 * Pulls YUV frames from a provider on demand and paints them as bitmaps. requestRender reads the
 * provider's latest frame, and toBitmap turns its I420 planes into an ARGB bitmap held in
 * lastFrame. postInvalidate then leads to onDraw, which scales that bitmap to fit the view and
 * centres it. The paused flag, set by onPause and cleared by onResume, gates both the pulling and
 * the painting. requestRender does nothing until a provider has been set.
 */
package hik.ebg.livepreview.videopreview.video.playback.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.YuvFrame;

/**
 * Render target of an externally rendering player: each requestRender pulls the latest I420 frame
 * from the provider, converts it to RGB and draws it fitted to the view. Nothing is drawn while
 * paused.
 */
public class SimpleGLSurfaceView extends View {
    private YuvFrameProvider yuvFrameProvider;
    private boolean paused;
    private Bitmap lastFrame;
    private final Matrix matrix = new Matrix();

    public SimpleGLSurfaceView(Context context) {
        super(context);
    }

    public SimpleGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setYuvFrameProvider(YuvFrameProvider yuvFrameProvider) {
        this.yuvFrameProvider = yuvFrameProvider;
    }

    public void requestRender() {
        if (paused || yuvFrameProvider == null) {
            return;
        }
        YuvFrame frame = yuvFrameProvider.getYuvFrame();
        if (frame != null) {
            lastFrame = toBitmap(frame);
            // postInvalidate, unlike invalidate, queues the redraw to the UI thread, so
            // requestRender may run on another thread.
            postInvalidate();
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public Bitmap getLastFrame() {
        return lastFrame;
    }

    private static Bitmap toBitmap(YuvFrame frame) {
        int w = frame.width;
        int h = frame.height;
        int[] argb = new int[w * h];
        int uBase = w * h;
        // The I420 layout puts the full Y plane first, then the quarter-size U plane, then V. For
        // 640x360, U starts at 230400 and V at 288000.
        int vBase = uBase + (w / 2) * (h / 2);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (frame.data[y * w + x] & 0xff) - 16;
                int chroma = (y / 2) * (w / 2) + x / 2;
                int d = (frame.data[uBase + chroma] & 0xff) - 128;
                int e = (frame.data[vBase + chroma] & 0xff) - 128;
                // Integer BT.601 studio-range conversion: for Y 235 with U and V at 128, c is 219
                // and (298*219+128)>>8 gives 255, which is white.
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paused || lastFrame == null) {
            return;
        }
        Bitmap frame = lastFrame;
        matrix.setRectToRect(new RectF(0, 0, frame.getWidth(), frame.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(frame, matrix, null);
    }

    public interface YuvFrameProvider {
        YuvFrame getYuvFrame();
    }
}
