package com.norbelia.rx_base.utils;

import android.text.InputFilter;

/**
 * Keeps emoji and other pictographs out of text fields.
 */
public class EditTextUtil {

    public static InputFilter getInputFilterProhibitEmoji() {
        return (source, start, end, dest, dstart, dend) -> {
            String in = source.subSequence(start, end).toString();
            String out = stringFilter(in);
            return out.equals(in) ? null : out;
        };
    }

    /**
     * The text without emoji: characters outside the basic plane, pictographic symbols and the
     * joiners / variation selectors that build emoji.
     */
    public static String stringFilter(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            int cp = str.codePointAt(i);
            if (!isEmoji(cp)) {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    private static boolean isEmoji(int cp) {
        return cp > 0xFFFF
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0xFE00 && cp <= 0xFE0F)
                || cp == 0x200D || cp == 0x20E3;
    }
}
