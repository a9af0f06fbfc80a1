/*
 * Converts dp to pixels, adding 0.5 before truncating: 1.5dp at density 3 gives 5.
 */
package com.norbelia.rx_base.utils;

import android.content.Context;

public class ScreenUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
