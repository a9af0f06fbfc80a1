/*
 * Caches one wrapper per SharedPreferences file name so repeated lookups share an instance, and
 * exposes string and boolean getters.
 */
package com.obbefen.iot.access.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Preference storage wrapper
 */
public class PreferenceStore {

    /**
     * Keyed by name only, so the mode from the first request for a name is the one kept. The map
     * is guarded by the class lock in getInstance.
     */
    private static final HashMap<String, PreferenceStore> instances = new HashMap();
    private final SharedPreferences preferences;

    public static PreferenceStore getInstance(Context context, String name) {
        // Mode 0 is Context.MODE_PRIVATE.
        return getInstance(context, name, 0);
    }

    public static PreferenceStore getInstance(Context context, String name, int mode) {
        // Null, empty and whitespace-only names all share a single entry under the empty name.
        if (isBlank(name)) name = "";

        synchronized (PreferenceStore.class) {
            PreferenceStore instance = instances.get(name);
            if (instance == null) {
                instance = new PreferenceStore(context, name, mode);
                instances.put(name, instance);
            }
            return instance;
        }
    }

    private PreferenceStore(Context context, String name, int mode) {
        // The application context is used so the cached instance does not keep a reference to the
        // caller's context.
        this.preferences = context.getApplicationContext().getSharedPreferences(name, mode);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    private static boolean isBlank(String s) {
        if (s != null) {
            int strLen = s.length();
            for (int i = 0; i < strLen; i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }
}
