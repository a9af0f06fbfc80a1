// Stand-in for Umeng push's com.umeng.message.PushAgent (push service, not served): registration
// answers with a device token derived from this app and device; pushes arrive at the set service.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private Class<? extends UmengMessageService> pushIntentServiceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        // Unlike Umeng, which gets the token from its server, this stub derives it locally as 44
        // hex characters from the first 22 SHA-256 bytes of package name and ANDROID_ID.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest((context.getPackageName() + ":" + device).getBytes("UTF-8"));
                StringBuilder token = new StringBuilder();
                for (int i = 0; i < 22; i++) {
                    token.append(String.format("%02x", digest[i]));
                }
                Log.i("PushAgent", "registered " + context.getPackageName() + " token " + token);
                callback.onSuccess(token.toString());
            } catch (Exception e) {
                callback.onFailure("-1", String.valueOf(e));
            }
        });
    }

    public <U extends UmengMessageService> void setPushIntentServiceClass(Class<U> clazz) {
        pushIntentServiceClass = clazz;
    }

    public Class<? extends UmengMessageService> getPushIntentServiceClass() {
        return pushIntentServiceClass;
    }
}
