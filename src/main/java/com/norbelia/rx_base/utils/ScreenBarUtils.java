/*
 * Sets the status bar colour and picks dark or light icons from how bright that colour is.
 */
package com.norbelia.rx_base.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenBarUtils {

    /**
     * Colours the status bar; on a light colour the bar's icons turn dark.
     */
    public static void setStatusBar(Activity activity, int color) {
        Window window = activity.getWindow();
        // For the colour to be drawn, the window must draw system bar backgrounds and not be
        // translucent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Brightness is weighted 0.299/0.587/0.114 on a 0–1 scale: white gives 1.0 and dark icons;
        // (33, 150, 243) gives about 0.49, so icons stay light.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (luminance > 0.5) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
