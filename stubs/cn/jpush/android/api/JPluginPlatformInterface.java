// Stand-in for JPush's cn.jpush.android.api.JPluginPlatformInterface (vendor push channel, not
// served): it is told of the activity's start, stop and results and logs them.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class JPluginPlatformInterface {
    private static final String TAG = "JPluginPlatform";

    public JPluginPlatformInterface(Context context) {
        Log.i(TAG, "created for " + context.getPackageName());
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart " + activity.getLocalClassName());
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity.getLocalClassName());
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
