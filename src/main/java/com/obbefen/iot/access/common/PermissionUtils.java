/*
 * Thin wrappers over ActivityCompat for checking and requesting runtime permissions. The
 * single-permission request wraps the name in a one-element array and reuses the multi-permission
 * path.
 */
package com.obbefen.iot.access.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * 权限工具类：支持单/多权限申请与检查
 */
public class PermissionUtils {

    /**
     * 判断是否已授予指定权限
     */
    public static boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请单个权限
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * 申请多个权限
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Results arrive later, not on return, in the activity's onRequestPermissionsResult with
        // the same requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
