/*
 * Single check of Build.MANUFACTURER against two maker names, ignoring case; a null manufacturer
 * gives false.
 */
package com.rx.bluetooth.utils;

import android.os.Build;

public class PhoneUtils {
    /**
     * True on Huawei and Honor phones.
     */
    public static boolean isHUAWEI() {
        String maker = Build.MANUFACTURER;
        return maker != null && (maker.equalsIgnoreCase("HUAWEI") || maker.equalsIgnoreCase("HONOR"));
    }
}
