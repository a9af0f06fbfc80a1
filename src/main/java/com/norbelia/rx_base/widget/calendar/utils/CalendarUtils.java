/*
 * Formats a Calendar's date as zero-padded year, 1-based month and day joined by the given
 * separator, with the same digits on every device.
 */
package com.norbelia.rx_base.widget.calendar.utils;

import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {

    /**
     * "yyyy{sep}MM{sep}dd", e.g. 2024/03/05 for "/".
     */
    public static String getDateString(Calendar calendar, String separator) {
        return String.format(Locale.CHINA, "%04d%s%02d%s%02d", calendar.get(Calendar.YEAR), separator,
                calendar.get(Calendar.MONTH) + 1, separator, calendar.get(Calendar.DAY_OF_MONTH));
    }
}
