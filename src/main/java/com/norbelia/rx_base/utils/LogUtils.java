package com.norbelia.rx_base.utils;

import android.util.Log;

public class LogUtils {
    private static final String AROUTER_TAG = "ARouterInfo";

    /**
     * Logs one route parameter a screen received.
     */
    public static void logARouterInfo(String key, String value) {
        Log.d(AROUTER_TAG, key + " = " + value);
    }
}
