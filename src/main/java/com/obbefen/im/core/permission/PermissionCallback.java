package com.obbefen.im.core.permission;

/**
 * Outcome of a {@link PermissionRequester}: all granted, some denied, or the request dismissed
 * without an answer.
 */
public abstract class PermissionCallback {

    public abstract void onGranted();

    public void onDenied() {
    }

    public void onDismissed() {
    }
}
