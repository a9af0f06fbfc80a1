package com.norbelia.rx_base.utils;

import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    /**
     * True for null, "" and text of blanks only.
     */
    public static boolean isEmptyStr(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Null-safe; two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Mainland mobile number: 11 digits starting 13–19.
     */
    public static boolean isMobileNum(String str) {
        return str != null && MOBILE.matcher(str.trim()).matches();
    }

    /**
     * Only digits, at least one.
     */
    public static boolean isNumber(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }
}
