/*
 * Static checks that compare lowercased build properties against fixed maker names; no state is
 * kept between calls.
 */
package app.chat.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells the phone maker from the build properties, to pick the vendor push channel.
 */
public class RomUtils {

    public static boolean isHuawei() {
        return is("huawei");
    }

    public static boolean isHonor() {
        return is("honor");
    }

    public static boolean isOppo() {
        // Three maker names count as one group here.
        return is("oppo") || is("realme") || is("oneplus");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }

    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        return !TextUtils.isEmpty(display) && display.toLowerCase(Locale.ROOT).contains("flyme");
    }

    /**
     * Matches only when the lowercased manufacturer or brand equals the name exactly; a null field
     * becomes an empty string, which matches no name.
     */
    private static boolean is(String maker) {
        return maker.equals(lower(Build.MANUFACTURER)) || maker.equals(lower(Build.BRAND));
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
