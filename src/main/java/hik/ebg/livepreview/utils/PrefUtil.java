/*
 * Typed get and set helpers over the app's default SharedPreferences, plus two ways to clear them.
 * Each call fetches the default preferences for the given Context, and setters commit with
 * apply(), so a write is visible in memory at once and reaches disk later. Every method is static
 * synchronized, so calls from different threads serialize on the PrefUtil class.
 */
package hik.ebg.livepreview.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PrefUtil {

    /**
     * Returns defaultValue when the key is absent.
     */
    public static synchronized String getStringValue(Context ctx, String key, String defaultValue) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefer.getString(key, defaultValue);
    }

    public static synchronized void setStringValue(Context ctx, String key, String value) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static synchronized int getIntValue(Context ctx, String key, int defaultValue) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefer.getInt(key, defaultValue);
    }

    public static synchronized void setIntValue(Context ctx, String key, int value) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static synchronized void setLongValue(Context ctx, String key, long value) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static synchronized long getLongValue(Context ctx, String key, long defaultValue) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefer.getLong(key, defaultValue);
    }

    public static synchronized boolean getBooleanValue(Context ctx, String key, boolean defaultValue) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefer.getBoolean(key, defaultValue);
    }

    public static synchronized void setBooleanValue(Context ctx, String key, boolean value) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Removes every key in the default preferences file, not only keys written through this class.
     */
    public static synchronized void clear(Context ctx) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefer.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Same as the four-argument form with no field names ignored.
     */
    public static synchronized void clear(Context context, Class<?> cls, String prefix) {
        clear(context, cls, prefix, new String[0]);
    }

    /**
     * 删除以 prefix 开头、且不在 ignoreKeys 中的 String 字段所保存的 key
     */
    public static synchronized void clear(Context context, Class<?> cls, String prefix, String[] ignoreKeys) {
        // getDeclaredFields returns only fields declared in cls itself, not inherited ones.
        Field[] fields = cls.getDeclaredFields();
        if (fields != null && fields.length != 0) {
            // ignoreKeys is matched against field names, not against the stored key strings; for
            // example, a field KEY_TOKEN holding "token" is kept by passing "KEY_TOKEN".
            Set<String> set = new HashSet(Arrays.asList(ignoreKeys));
            SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefer.edit();
            int count = fields.length;

            for (int i = 0; i < count; ++i) {
                Field f = fields[i];
                // A field qualifies only if its name starts with prefix, its name is not in
                // ignoreKeys, and its declared type is exactly String.
                if (f.getName().startsWith(prefix) && !set.contains(f.getName()) && f.getType().equals(String.class)) {
                    try {
                        // The field's value, not its name, is the preference key removed; for a
                        // static field Field.get ignores the context argument. An access failure
                        // is printed and that field is skipped.
                        editor.remove((String) f.get(context));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            // All removals for the matching fields are written together in one apply().
            editor.apply();
        }
    }
}
