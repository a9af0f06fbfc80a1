/*
 * Reads codes from two sources that share one decode thread and one MultiFormatReader: camera
 * preview frames, and still images from the launch intent or the album. A preview frame goes to
 * the decode thread only while no other frame is being decoded. The first text found from any
 * source passes through deliver once, which sets the result and finishes. The camera is held
 * between onResume and onPause, and the preview starts once both the camera is open and the
 * surface exists, whichever comes second.
 */
package com.google.Zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import jeez.pms.mobilesys.R;

/**
 * The app's scanner: camera preview frames are decoded with ZXing; a still image (intent data Uri
 * or extra "path", or one picked with 相册) is decoded the same way. The text goes back in the
 * extra "bar_code" with result code RESULT_CANCELED, which is what every caller reads.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code of the album pick, matched in onActivityResult.
     */
    private static final int REQUEST_ALBUM = 1;
    private Camera camera;
    private SurfaceHolder holder;
    private boolean surfaceReady;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * decoding is set on the thread that gets preview frames and cleared on the decode thread, so
     * it is volatile. Once done is set, later frames and images are ignored and the camera is not
     * reopened.
     */
    private volatile boolean decoding;
    private volatile boolean done;
    /**
     * Holds the hints set in onCreate; all decoding goes through decode, which resets it after
     * each use.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zxing_capture);
        // TRY_HARDER makes the reader search harder at the cost of speed; CHARACTER_SET names the
        // charset used for byte content.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        holder = ((SurfaceView) findViewById(R.id.sv_preview)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_ALBUM);
            }
        });
        // The decode thread must be running before the launch image below is posted to it.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        Uri image = getIntent().getData();
        String path = getIntent().getStringExtra("path");
        // A data Uri takes priority over the "path" extra. The image is decoded while the camera
        // is still being opened.
        if (image != null) {
            decodeImage(image);
        } else if (!TextUtils.isEmpty(path)) {
            decodeImage(Uri.fromFile(new java.io.File(path)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a result has been delivered the camera is not opened again, for example when the
        // page resumes while finishing.
        if (done) return;
        try {
            // Camera.open throws when the camera is busy and returns null when there is no back
            // camera; both cases show a toast and leave the page without a preview.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        // This turns only the on-screen preview for portrait. Frame bytes stay in sensor
        // orientation, which is why decodeFrame also tries a turned copy.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (surfaceReady) startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame arrives for a
            // released camera. Releasing here frees the camera for other apps.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Quitting drops decodes that are still queued, so none of them reaches deliver after
        // destruction.
        decodeThread.quit();
        super.onDestroy();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "相机预览失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        surfaceReady = true;
        // Starts the preview only if onResume already opened the camera; otherwise onResume starts
        // it.
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Frames are dropped while one is still being decoded, so at most one frame is queued at a
        // time.
        if (decoding || done || data == null || cam == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The luminance plane of width*height bytes comes first in the frame, and only that part
        // is read; a shorter buffer is skipped.
        if (size == null || data.length < size.width * size.height) return;
        final int width = size.width;
        final int height = size.height;
        // Set before posting and cleared in the runnable, so the frames in between are dropped.
        decoding = true;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                String text = decodeFrame(data, width, height);
                decoding = false;
                if (text != null) deliver(text);
            }
        });
    }

    /** Decodes a YUV preview frame as it comes, then turned a quarter (1D codes held upright). */
    String decodeFrame(byte[] data, int width, int height) {
        // Only the first width*height bytes are used, as grey values.
        String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (text != null) return text;
        byte[] turned = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Turns the plane a quarter clockwise into a height-wide image: source (x, y) goes
                // to row x, column height-1-y. With width 4 and height 2, (1, 0) lands at index
                // 1*2+2-0-1 = 3.
                turned[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // Width and height swap places for the turned plane.
        return decode(new PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false));
    }

    /** Decodes an image file or content Uri off the main thread. */
    private void decodeImage(final Uri uri) {
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                String text = null;
                try {
                    // openInputStream accepts both file and content Uris, so the "path" file and
                    // album picks share this path.
                    InputStream in = getContentResolver().openInputStream(uri);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (in != null) in.close();
                    text = decodeBitmap(bitmap);
                } catch (Exception ignored) {
                } catch (OutOfMemoryError ignored) {
                }
                // No code found, or any failure while reading, shows a toast on the UI thread; the
                // camera scan keeps running.
                if (text != null) {
                    deliver(text);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CaptureActivity.this, "未识别到二维码/条码", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    String decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // ARGB pixels for RGBLuminanceSource; a large bitmap can throw OutOfMemoryError, which
        // decodeImage catches.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return decode(new RGBLuminanceSource(w, h, pixels));
    }

    /**
     * Synchronized because the one reader holds state. reset in finally clears it even after a
     * NotFoundException.
     */
    private synchronized String decode(LuminanceSource source) {
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void deliver(final String text) {
        // deliver is called only from runnables on the decode thread, so results pass this check
        // one at a time and only the first one is used.
        if (done) return;
        done = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("bar_code", text);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An album pick is decoded like a launch image; a cancelled pick changes nothing.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            decodeImage(data.getData());
        }
    }
}
