/*
 * Runs CaptureActivity under Robolectric with native graphics and feeds it a QR code in two ways.
 * One test writes a PNG file and passes its path in the launch intent. Another builds a YUV
 * preview frame and pushes it through the shadow camera's preview callback. Decoding finishes off
 * the main thread, so each test polls with waitFinished, which idles the main looper between
 * sleeps, and then reads the result through barCode. A third test checks that a plain grey frame
 * leaves the screen running.
 */
package com.google.Zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    /**
     * Returns a size-by-size matrix in which set cells are dark modules. The tests paint those
     * cells as black pixels or as zero luma.
     */
    private static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /** Idles the main looper until the screen has finished (decoding runs on its own thread). */
    private static void waitFinished(Activity activity) throws InterruptedException {
        // Polls at most 200 times with 25 ms sleeps, about 5 s of wall time. It returns quietly on
        // timeout, so callers must check isFinishing or the result themselves.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static String barCode(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // The decoded text comes back with RESULT_CANCELED rather than RESULT_OK, and this
        // assertion pins that code. The text is read from the "bar_code" extra of the result
        // intent.
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        assertNotNull(data);
        return data.getExtras().getString("bar_code");
    }

    @Test
    public void decodesAStillImageHandedIn() throws Exception {
        BitMatrix m = qr("ScanSelOpenDoor@D-0042", 240);
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            // Each matrix cell becomes one pixel, black when set and white otherwise, giving a
            // 240x240 image.
            for (int x = 0; x < m.getWidth(); x++) bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        File file = File.createTempFile("qrcode", ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // The activity takes the image from the "path" extra, so this test needs no camera frame.
        Intent intent = new Intent().putExtra("path", file.getAbsolutePath());
        Activity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        waitFinished(activity);

        assertTrue(activity.isFinishing());
        assertEquals("ScanSelOpenDoor@D-0042", barCode(activity));
    }

    @Test
    public void decodesACameraPreviewFrame() throws Exception {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity activity = controller.get();
        // The camera handle is private, so reflection reads it after setup() has run the resume
        // that opens it.
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(activity);
        assertNotNull("the camera is opened on resume", camera);

        // The frame is a YUV 4:2:0 buffer: w*h luma bytes followed by half as many chroma bytes,
        // 320*240*3/2 = 115200 bytes in all.
        int w = 320, h = 240;
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(w, h);
        camera.setParameters(p);
        BitMatrix m = qr("METER-0815", 200);
        byte[] yuv = new byte[w * h * 3 / 2];
        // Every byte starts at 0xFF, which is white luma. The loop then sets the chroma bytes
        // after index w*h to 128, which is neutral.
        java.util.Arrays.fill(yuv, (byte) 0xFF);
        for (int i = w * h; i < yuv.length; i++) yuv[i] = (byte) 128;
        // Centres the code. With a 200-wide matrix, (320-200)/2 = 60 and (240-200)/2 = 20, so the
        // code covers columns 60–259 and rows 20–219.
        int ox = (w - m.getWidth()) / 2, oy = (h - m.getHeight()) / 2;
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Only the luma plane is written: dark modules get luma 0 at row (oy + y), column
                // (ox + x).
                if (m.get(x, y)) yuv[(oy + y) * w + ox + x] = 0;
            }
        }
        // Delivers the buffer to the registered preview callback as if the camera had produced the
        // frame.
        shadowOf(camera).invokePreviewCallback(yuv);
        waitFinished(activity);

        assertEquals("METER-0815", barCode(activity));
    }

    @Test
    public void aFrameWithoutACodeKeepsScanning() throws Exception {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity activity = controller.get();
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(activity);
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(64, 48);
        camera.setParameters(p);
        // 64*48*3/2 = 4608 bytes, all 0x80. That is mid-grey luma with neutral chroma, so the
        // frame holds no code to find.
        byte[] grey = new byte[64 * 48 * 3 / 2];
        java.util.Arrays.fill(grey, (byte) 0x80);
        shadowOf(camera).invokePreviewCallback(grey);
        // Twenty rounds of 25 ms give about 0.5 s for the decoder to reject the frame before the
        // test checks that the screen is still open.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertFalse(activity.isFinishing());
    }
}
