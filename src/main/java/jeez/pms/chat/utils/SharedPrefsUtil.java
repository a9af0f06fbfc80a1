/*
 * Stores int, long or String values in the private chat_settings preferences file. Each putValue
 * opens a fresh editor and calls commit, which writes to disk synchronously, so a caller on the UI
 * thread waits for the write.
 */
package jeez.pms.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Chat settings in SharedPreferences "chat_settings". */
public class SharedPrefsUtil {

    public static final String NAME = "chat_settings";

    private static SharedPreferences.Editor edit(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
    }

    public static void putValue(Context context, String key, int value) {
        edit(context).putInt(key, value).commit();
    }

    public static void putValue(Context context, String key, long value) {
        edit(context).putLong(key, value).commit();
    }

    public static void putValue(Context context, String key, String value) {
        edit(context).putString(key, value).commit();
    }
}
