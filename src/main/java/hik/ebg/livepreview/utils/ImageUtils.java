/*
 * Turns image data into Base64 text, either read raw from a file path or compressed from an
 * in-memory Bitmap; both paths encode with the Base64.NO_CLOSE flag.
 */
package hik.ebg.livepreview.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import com.blankj.utilcode.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Returns null for an empty path or when opening or reading fails, because fileContent is
     * still null after the caught exception; the stream is closed in finally either way.
     */
    public static String imageToBase64(String filepath) {
        if (StringUtils.isEmpty(filepath)) {
            return null;
        } else {
            FileInputStream inputStream = null;
            String fileContent = null;

            try {
                inputStream = new FileInputStream(filepath);
                byte[] fileByte = new byte[inputStream.available()];
                inputStream.read(fileByte);
                fileContent = Base64.encodeToString(fileByte, Base64.NO_CLOSE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }

            }

            return fileContent;
        }
    }

    public static String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The bitmap is re-encoded as JPEG at quality 60 first, so the text holds the compressed
        // bytes, not raw pixels.
        bit.compress(Bitmap.CompressFormat.JPEG, 60, bos);
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.NO_CLOSE);
    }
}
