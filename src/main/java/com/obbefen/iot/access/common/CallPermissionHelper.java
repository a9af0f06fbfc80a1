/*
 * Builds and starts one permission request for a call. It always asks for the microphone, adds the
 * camera for call type 2, and adds Bluetooth connect on Android 12 and later. Display names and
 * reasons are collected in the same order as the permission list, then handed with the callback to
 * PermissionRequester.
 */
package com.obbefen.iot.access.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.obbefen.im.core.permission.PermissionCallback;
import com.obbefen.im.core.permission.PermissionRequester;
import com.obbefen.iot.access.R;

import java.util.ArrayList;
import java.util.List;

public class CallPermissionHelper {
    public static void showCallPermissionDialog(Context context, int callType, PermissionCallback callback) {
        // permissionText joins the display names with the separator string, while reasonText
        // concatenates the reasons with no separator.
        StringBuilder permissionText = new StringBuilder();
        StringBuilder reasonText = new StringBuilder();
        List<String> permissions = new ArrayList<>();

        permissionText.append(context.getString(R.string.calling_permission_microphone));
        reasonText.append(context.getString(R.string.calling_permission_mic_reason));
        permissions.add(Manifest.permission.RECORD_AUDIO);

        // call type 2 also needs the camera
        if (callType == 2) {
            permissionText.append(context.getString(R.string.calling_permission_separator));
            permissionText.append(context.getString(R.string.calling_permission_camera));
            reasonText.append(context.getString(R.string.calling_permission_camera_reason));
            permissions.add(Manifest.permission.CAMERA);
        }

        // BLUETOOTH_CONNECT is a runtime permission only from API 31. For example, call type 2 on
        // API 31 asks for RECORD_AUDIO, CAMERA and BLUETOOTH_CONNECT, showing three names joined
        // by two separators.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionText.append(context.getString(R.string.calling_permission_separator));
            permissionText.append(context.getString(R.string.calling_permission_bluetooth));
            reasonText.append(context.getString(R.string.calling_permission_bluetooth_reason));
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }

        ApplicationInfo appInfo = context.getApplicationInfo();
        // The app's label goes into the title string together with the joined permission names.
        String appName = context.getPackageManager().getApplicationLabel(appInfo).toString();

        // The tips text repeats the permission names and then puts all reasons on a new line.
        PermissionRequester.of(permissions.toArray(new String[0]))
                .title(context.getString(R.string.calling_permission_title, appName, permissionText))
                .rationale(reasonText.toString())
                .tips(context.getString(R.string.calling_permission_tips, permissionText) + "\n" + reasonText.toString())
                .callback(callback)
                .start();
    }
}
