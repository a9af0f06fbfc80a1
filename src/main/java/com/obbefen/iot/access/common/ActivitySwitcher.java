/*
 * Starts and finishes activities with paired slide animations. Starting uses the right-to-left
 * pair, and finishing uses the left-to-right pair. Each method calls overridePendingTransition
 * right after startActivity, startActivityForResult or finish, which is the order Android needs
 * for the given animations to replace the default transition.
 */
package com.obbefen.iot.access.common;

import android.app.Activity;
import android.content.Intent;

import com.obbefen.iot.access.R;

public class ActivitySwitcher {
    final public static int slideInRightToLeft = R.anim.obbefen_slide_in_right_to_left;
    final public static int slideOutRightToLeft = R.anim.obbefen_slide_out_right_to_left;
    final public static int slideInLeftToRight = R.anim.obbefen_slide_in_left_to_right;
    final public static int slideOutLeftToRight = R.anim.obbefen_slide_out_left_to_right;

    public static void startActivity(Activity activity, Class<?> target) {
        startActivityWithSlide(activity, new Intent(activity, target));
    }

    public static void startActivityWithSlide(Activity activity, Intent intent) {
        startActivityWithAnim(activity, intent, slideInRightToLeft, slideOutRightToLeft);
    }


    public static void startActivityWithAnim(Activity activity, Intent intent, int enterAnim, int exitAnim) {
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Same as startActivityWithSlide, except the started activity's result comes back to the
     * caller's onActivityResult under requestCode.
     */
    public static void startActivityForResultWithSlide(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(slideInRightToLeft, slideOutRightToLeft);

    }

    public static void finishActivity(Activity activity) {
        finishActivityWithAnim(activity, slideInLeftToRight, slideOutLeftToRight);
    }

    public static void finishActivityWithAnim(Activity activity, int enterAnim, int exitAnim) {
        activity.finish();
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
