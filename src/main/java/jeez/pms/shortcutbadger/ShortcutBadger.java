package jeez.pms.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Sets the unread count on the app's launcher icon through the launcher badge broadcast.
 * A count of 0 or less clears the badge.
 */
public final class ShortcutBadger {

    private static final String LOG_TAG = "ShortcutBadger";
    public static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    public static final String INTENT_EXTRA_BADGE_COUNT = "badge_count";
    public static final String INTENT_EXTRA_PACKAGENAME = "badge_count_package_name";
    public static final String INTENT_EXTRA_ACTIVITY_NAME = "badge_count_class_name";

    private ShortcutBadger() {
    }

    /** Returns false when the app has no launcher activity or the broadcast fails. */
    public static boolean applyCount(Context context, int badgeCount) {
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName component = launch == null ? null : launch.getComponent();
            if (component == null) {
                return false;
            }
            Intent intent = new Intent(INTENT_ACTION);
            intent.putExtra(INTENT_EXTRA_BADGE_COUNT, Math.max(0, badgeCount));
            intent.putExtra(INTENT_EXTRA_PACKAGENAME, component.getPackageName());
            intent.putExtra(INTENT_EXTRA_ACTIVITY_NAME, component.getClassName());
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to execute badge", e);
            return false;
        }
    }
}
