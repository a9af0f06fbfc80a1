package jeez.pms.chat.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time texts sent to the server. */
public class TimeUtils {

    /** now as yyyy-MM-dd HH:mm:ss */
    public static String getTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
