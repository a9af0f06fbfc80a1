package hik.ebg.livepreview.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Time texts of the playback requests ("yyyy-MM-dd HH:mm:ss") and of the date tip ("yyyy-MM-dd").
 */
public class TimeUtils {
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    private static String format(String pattern, Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * The calendar's own moment.
     */
    public static String formatStartTime(Calendar calendar) {
        return format(FULL, calendar);
    }

    /**
     * Midnight at the start of the calendar's day.
     */
    public static String formatStartTimeOfDay(Calendar calendar) {
        return format("yyyy-MM-dd 00:00:00", calendar);
    }

    /**
     * The last second of the calendar's day.
     */
    public static String formatEndTime(Calendar calendar) {
        return format("yyyy-MM-dd 23:59:59", calendar);
    }

    public static String obtainCurrentTime(Calendar calendar) {
        return format("yyyy-MM-dd", calendar);
    }
}
