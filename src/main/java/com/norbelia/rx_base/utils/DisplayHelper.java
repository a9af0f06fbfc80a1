/*
 * Converts dp to pixels, adding 0.5 before truncating: 10dp at density 2.75 gives 28.
 */
package com.norbelia.rx_base.utils;

import android.content.Context;

public class DisplayHelper {

    public static int dp2px(Context context, int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
