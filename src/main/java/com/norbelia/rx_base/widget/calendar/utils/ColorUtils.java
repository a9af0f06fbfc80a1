/*
 * Static helpers that turn a Context into color ints and resource ids. The brand color is a fixed
 * hex value, while the neutral colors are read from color resources through ContextCompat, so they
 * follow the app's current resource configuration. The two id lookups search by resource name
 * within the calling context's own package.
 */
package com.norbelia.rx_base.widget.calendar.utils;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.norbelia.rx_base.R;

public class ColorUtils {
    /**
     * Returns the same color for any context; it is parsed from the constant hex string on every
     * call, not read from resources.
     */
    public static int getBrand(Context context) {
        return Color.parseColor("#108EE9");
    }

    public static int getNeutralf(Context context) {
        return ContextCompat.getColor(context,R.color.rx_neutral_f);
    }

    /**
     * The unnumbered getter reads the 100 shade, and each higher suffix reads a lighter resource,
     * from 90 for getNeutral1 down to 4 for getNeutral9.
     */
    public static int getNeutral(Context context) {
        return ContextCompat.getColor(context,R.color.rx_neutral_100);
    }

    public static int getNeutral1(Context context) {
        return ContextCompat.getColor(context,R.color.rx_neutral_90);
    }

    public static int getNeutral2(Context context) {
        return ContextCompat.getColor(context,R.color.rx_neutral_70);
    }

    public static int getNeutral3(Context context) {
        return ContextCompat.getColor(context,R.color.rx_neutral_40);
    }

    public static int getNeutral4(Context context) {
        return ContextCompat.getColor(context,R.color.rx_neutral_30);
    }

    public static int getNeutral5(Context context) {
        return ContextCompat.getColor(context,R.color.rx_neutral_20);
    }

    public static int getNeutral6(Context context) {
        return ContextCompat.getColor(context,R.color.rx_neutral_12);
    }

    public static int getNeutral7(Context context) {
        return ContextCompat.getColor(context,R.color.rx_neutral_8);
    }

    public static int getNeutral8(Context context) {
        return ContextCompat.getColor(context,R.color.rx_neutral_6);
    }

    public static int getNeutral9(Context context) {
        return ContextCompat.getColor(context,R.color.rx_neutral_4);
    }

    /**
     * getIdentifier returns 0 when no mipmap with this name exists in the package, so callers must
     * check for 0 before using the id.
     */
    public static int getMipmapResourceId(Context context,String name){
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /**
     * Same lookup for the drawable type; it also yields 0 for an unknown name.
     */
    public static int getDrawableResourceId(Context context,String name){
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
