package com.obbefen.im.core.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.obbefen.im.core.ImCore;

/**
 * Asks for runtime permissions from anywhere: already granted permissions answer at once, others
 * are asked by {@link PermissionActivity}, which shows the title and rationale while the system
 * asks and the tips when something is denied. Needs {@link ImCore#init} first.
 */
public class PermissionRequester {

    private static PermissionRequester pending;

    final String[] permissions;
    String title;
    String rationale;
    String tips;
    private PermissionCallback callback;

    private PermissionRequester(String[] permissions) {
        this.permissions = permissions;
    }

    public static PermissionRequester of(String... permissions) {
        return new PermissionRequester(permissions);
    }

    public PermissionRequester title(String title) {
        this.title = title;
        return this;
    }

    public PermissionRequester rationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequester tips(String tips) {
        this.tips = tips;
        return this;
    }

    public PermissionRequester callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        Context context = ImCore.getAppContext();
        if (context == null) {
            throw new IllegalStateException("ImCore.init has not run");
        }
        if (allGranted(context, permissions)) {
            finish(0);
            return;
        }
        // A newer request replaces one still waiting for its screen.
        synchronized (PermissionRequester.class) {
            pending = this;
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    static synchronized PermissionRequester takePending() {
        PermissionRequester requester = pending;
        pending = null;
        return requester;
    }

    /**
     * 0 granted, 1 denied, 2 dismissed.
     */
    void finish(int outcome) {
        if (callback == null) {
            return;
        }
        if (outcome == 0) {
            callback.onGranted();
        } else if (outcome == 1) {
            callback.onDenied();
        } else {
            callback.onDismissed();
        }
    }
}
