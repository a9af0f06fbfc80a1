// Stand-in for ARouter's launcher (served 1.5.2 is built on the support library and finds its
// routes by scanning the APK's dex files, which the JVM host has none of). The app fills the
// path -> class table where it starts, with register(path, class): an Activity is started with the
// postcard's extras; an IProvider is created once, given the context and returned. An unknown path
// is reported lost (logged, callback onLost) and nothing starts.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final ARouter INSTANCE = new ARouter();
    private static final Map<String, Class<?>> ROUTES = new LinkedHashMap<>();
    private static final Map<Class<?>, IProvider> PROVIDERS = new HashMap<>();
    private static Context appContext;

    public static synchronized void init(Application application) {
        appContext = application;
    }

    /**
     * Always returns the instance, even before init(); ARouter itself throws an InitException when
     * getInstance() is called before init.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    /**
     * Not part of ARouter, which fills its route table from generated route classes; here the app
     * must register each path before anything can navigate to it.
     */
    public static synchronized void register(String path, Class<?> destination) {
        ROUTES.put(path, destination);
    }

    public Postcard build(String path) {
        if (path == null || path.isEmpty()) {
            // ARouter throws its own HandlerException here; this stub throws
            // IllegalArgumentException instead, so catch clauses for the library type will not see
            // it.
            throw new IllegalArgumentException("ARouter::Parameter is invalid!");
        }
        return new Postcard(path);
    }

    @SuppressWarnings("unchecked")
    public <T> T navigation(Class<? extends T> service) {
        Class<?> impl = null;
        synchronized (ARouter.class) {
            for (Class<?> c : ROUTES.values()) {
                if (service.isAssignableFrom(c) && IProvider.class.isAssignableFrom(c)) {
                    impl = c;
                    break;
                }
            }
        }
        return impl == null ? null : (T) provider(impl);
    }

    public Object navigation(Context context, Postcard postcard, int requestCode, NavigationCallback callback) {
        Class<?> destination;
        synchronized (ARouter.class) {
            destination = ROUTES.get(postcard.getPath());
        }
        if (destination == null) {
            Log.w(TAG, "There's no route matched! Path = [" + postcard.getPath() + "]");
            if (callback != null) {
                callback.onLost(postcard);
            }
            return null;
        }
        if (callback != null) {
            callback.onFound(postcard);
        }
        if (IProvider.class.isAssignableFrom(destination)) {
            Object p = provider(destination);
            if (callback != null) {
                callback.onArrival(postcard);
            }
            return p;
        }
        Context ctx = context != null ? context : appContext;
        if (ctx == null) {
            Log.e(TAG, "ARouter::Init::Invoke init(context) first!");
            if (callback != null) {
                callback.onInterrupt(postcard);
            }
            return null;
        }
        Intent intent = new Intent(ctx, destination).putExtras(postcard.getExtras());
        if (postcard.getFlags() != 0) {
            intent.setFlags(postcard.getFlags());
        }
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (requestCode >= 0 && ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        } else {
            ctx.startActivity(intent);
        }
        if (callback != null) {
            callback.onArrival(postcard);
        }
        return null;
    }

    private static synchronized IProvider provider(Class<?> c) {
        IProvider p = PROVIDERS.get(c);
        if (p == null) {
            try {
                p = (IProvider) c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "cannot create provider " + c.getName(), e);
                return null;
            }
            p.init(appContext);
            PROVIDERS.put(c, p);
        }
        return p;
    }
}
