// Stand-in for uCrop's UCropActivity (served 2.2.0 is built on the pre-AndroidX support library).
// No hand-cropping: it takes the largest centred area of the asked aspect ratio, scales it down to
// fit the asked maximum size, writes it to the output URI in the asked format and quality and
// finishes with RESULT_OK and the output extras, or RESULT_ERROR and the error, as uCrop does.
package com.yalantis.ucrop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * No screen is shown, so the hide-bottom-controls and free-style-crop options are never read and,
 * unlike uCrop, the result is never RESULT_CANCELED.
 */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        Uri input = extras.getParcelable(UCrop.EXTRA_INPUT_URI);
        Uri output = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (input == null || output == null) {
                throw new IllegalArgumentException("Both input and output Uri must be specified");
            }
            Bitmap source;
            // The image is decoded at full size with no EXIF rotation, where uCrop downsamples and
            // rotates it; an http URI fails here rather than being downloaded.
            try (InputStream in = isFile(input) ? new FileInputStream(input.getPath()) : getContentResolver().openInputStream(input)) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) {
                throw new IOException("Cannot decode image: " + input);
            }
            float ratioX = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0);
            float ratioY = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            // With no ratio given, the source ratio keeps the whole image, where uCrop would let
            // the user change the crop.
            float ratio = ratioX > 0 && ratioY > 0 ? ratioX / ratioY : source.getWidth() / (float) source.getHeight();
            int w = source.getWidth();
            int h = Math.round(w / ratio);
            if (h > source.getHeight()) {
                h = source.getHeight();
                w = Math.round(h * ratio);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            int maxX = extras.getInt(UCrop.EXTRA_MAX_SIZE_X, 0);
            int maxY = extras.getInt(UCrop.EXTRA_MAX_SIZE_Y, 0);
            float scale = 1f;
            if (maxX > 0 && maxY > 0) {
                scale = Math.min(1f, Math.min(maxX / (float) w, maxY / (float) h));
            }
            if (scale < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            }
            String formatName = extras.getString(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME, Bitmap.CompressFormat.JPEG.name());
            int quality = extras.getInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90);
            try (OutputStream out = isFile(output) ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
                if (out == null || !cropped.compress(Bitmap.CompressFormat.valueOf(formatName), quality, out)) {
                    throw new IOException("Cannot write image: " + output);
                }
            }
            setResult(RESULT_OK, new android.content.Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                    .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, cropped.getWidth() / (float) cropped.getHeight())
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, cropped.getWidth())
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, cropped.getHeight()));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new android.content.Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private static boolean isFile(Uri uri) {
        return uri.getScheme() == null || "file".equals(uri.getScheme());
    }
}
