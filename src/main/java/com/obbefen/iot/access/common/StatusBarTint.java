package com.obbefen.iot.access.common;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import androidx.core.content.ContextCompat;

/**
 * Colours the status bar of an activity with a colour resource, when tinting is enabled.
 */
public class StatusBarTint {

    private final Activity activity;
    private boolean tintEnabled;

    public StatusBarTint(Activity activity) {
        this.activity = activity;
    }

    public void setTintEnabled(boolean enabled) {
        tintEnabled = enabled;
    }

    /**
     * A resource id of 0 leaves the status bar as it is.
     */
    public void setTintResId(int resId) {
        if (!tintEnabled || resId == 0 || Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, resId));
    }
}
