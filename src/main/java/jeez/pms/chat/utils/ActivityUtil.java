package jeez.pms.chat.utils;

import android.app.Activity;

/** Whether a screen can still show dialogs. */
public class ActivityUtil {

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
