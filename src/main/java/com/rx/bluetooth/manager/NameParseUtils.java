package com.rx.bluetooth.manager;

/**
 * Door controllers advertise as "SRE" + an optional '-' or '_' + the door name.
 */
public class NameParseUtils {
    public static String parseDoorName(String deviceName) {
        if (deviceName == null || !deviceName.startsWith("SRE")) {
            return deviceName;
        }
        String name = deviceName.substring(3);
        if (name.startsWith("-") || name.startsWith("_")) {
            name = name.substring(1);
        }
        return name.trim().isEmpty() ? deviceName : name.trim();
    }
}
