package jeez.pms.common;

import android.util.Log;

/** Debug output of server replies; long texts are logged in pieces. */
public class DebugUtil {

    private static final int CHUNK = 3000;

    public static void show(String tag, String message) {
        if (message == null) {
            Log.d(tag, "null");
            return;
        }
        for (int i = 0; i < message.length(); i += CHUNK) {
            Log.d(tag, message.substring(i, Math.min(message.length(), i + CHUNK)));
        }
    }
}
