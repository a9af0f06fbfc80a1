package jeez.pms.calendarview;

import java.util.Date;

/** Lets a screen restyle a day cell after MonthView has bound it. */
public interface CalendarCellDecorator {
  void decorate(CalendarCellView cellView, Date date);
}
