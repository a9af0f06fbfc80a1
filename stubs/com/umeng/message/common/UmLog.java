// Stand-in for Umeng push's UmLog (not served): logs through android.util.Log.
package com.umeng.message.common;

import android.util.Log;

public class UmLog {
    public static void d(String tag, Object... msg) {
        Log.d(tag, join(msg));
    }

    public static void e(String tag, Object... msg) {
        Log.e(tag, join(msg));
    }

    private static String join(Object... msg) {
        StringBuilder b = new StringBuilder();
        for (Object m : msg) {
            b.append(m);
        }
        return b.toString();
    }
}
