package com.obbefen.im.core;

import android.content.Context;
import android.util.Log;

import java.util.ServiceLoader;

/**
 * Core of the chat SDK: keeps the application context and runs every registered
 * {@link ServiceInitializer} once.
 */
public final class ImCore {

    private static final String TAG = "ImCore";

    private static Context appContext;

    private ImCore() {
    }

    public static synchronized void init(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        for (ServiceInitializer initializer : ServiceLoader.load(ServiceInitializer.class, ImCore.class.getClassLoader())) {
            Log.i(TAG, "initialize " + initializer.getClass().getName());
            initializer.initialize(appContext);
        }
    }

    /**
     * The application context given to init, or null before init.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
