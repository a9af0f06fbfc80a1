package jeez.pms.calendarview;

import android.util.Log;

/** Debug log of the calendar views. */
final class Logr {
  public static void d(String message) {
    Log.d("TimesSquare", message);
  }

  public static void d(String message, Object... args) {
    d(String.format(message, args));
  }

  private Logr() {
  }
}
