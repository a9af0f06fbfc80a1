/*
 * Writes verbose, debug and error lines to the Android log under the fixed tag jeez;
 * String.valueOf turns a null message into the text null.
 */
package jeez.pms.chat.utils;

import android.util.Log;

/** Log lines under one tag. */
public class LogUtil {

    private static final String TAG = "jeez";

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
