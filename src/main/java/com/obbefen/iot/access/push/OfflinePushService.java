/*
 * Initializer that ties the chat connection to app visibility. It stores the context in a static
 * field and, when that context is the Application, counts started activities through lifecycle
 * callbacks. When the count rises from zero the chat manager goes online, and when it drops to
 * zero it goes offline. Configuration changes such as rotation are skipped, so an activity that
 * restarts does not toggle the connection.
 */
package com.obbefen.iot.access.push;

import app.chat.ChatManager2;
import app.chat.ResultCallback2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.obbefen.im.core.ServiceInitializer;

public class OfflinePushService extends ServiceInitializer {
    public static final String TAG = "OfflinePushService";

    /**
     * Null until initialize runs; it is public and static, so other code can read it.
     */
    public static Context appContext;

    @Override
    public void initialize(Context context) {
        appContext = context;
        registerLifecycleCallbacks();
    }

    private void registerLifecycleCallbacks(){
        // With a context that is not the Application, no callbacks are registered and the
        // online/offline switching never happens.
        if (appContext instanceof Application) {
            Application application = (Application) appContext;
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // Counts activities between onStart and onStop across the app. For example, start
                // A gives 1, start B gives 2, and stop A gives 1, so the app stays in the
                // foreground.
                private int startedCount = 0;
                private boolean changingConfig;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    startedCount++;
                    // Only the first start goes online, and not when the previous stop was a
                    // configuration change.
                    if (startedCount == 1 && !changingConfig) {
                        Log.i(TAG, "application enter foreground");
                        ChatManager2.getInstance().goOnline(new ResultCallback2() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(int errorCode, String reason) {
                            }
                        });
                    }
                    // Reset after each start so the flag covers only the stop-start pair of one
                    // configuration change.
                    changingConfig = false;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    startedCount--;
                    // Recorded before the count check, so a configuration change neither goes
                    // offline on this stop nor online on the next onActivityStarted.
                    changingConfig = activity.isChangingConfigurations();
                    if (startedCount == 0 && !changingConfig) {
                        Log.i(TAG, "application enter background");
                        ChatManager2.getInstance().goOffline(new ResultCallback2() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(int errorCode, String reason) {
                            }
                        });
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }
}
