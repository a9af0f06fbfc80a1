package jeez.pms.calendarview;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/** Date text helpers of the calendar views. */
final class StringUtil {

  /** 1 when date1 is after date2, -1 when before, 0 when equal or either is unreadable (yyyy-M-d). */
  static int compare_date(String date1, String date2) {
    SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d");
    try {
      long t1 = df.parse(date1).getTime();
      long t2 = df.parse(date2).getTime();
      return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
    } catch (ParseException e) {
      return 0;
    } catch (NullPointerException e) {
      return 0;
    }
  }

  private StringUtil() {
  }
}
