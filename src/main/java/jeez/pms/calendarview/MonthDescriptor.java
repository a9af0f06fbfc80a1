/*
 * Keeps a month number, year, a Date and a display label as given; all but label are final, and
 * label has no setter, so nothing changes after construction. The Date is held by reference, not
 * copied.
 */
package jeez.pms.calendarview;

import java.util.Date;

/** One month shown by a MonthView; month is zero-based as in Calendar. */
class MonthDescriptor {
  private final int month;
  private final int year;
  private final Date date;
  private String label;

  MonthDescriptor(int month, int year, Date date, String label) {
    this.month = month;
    this.year = year;
    this.date = date;
    this.label = label;
  }

  public int getMonth() {
    return month;
  }

  public int getYear() {
    return year;
  }

  public Date getDate() {
    return date;
  }

  public String getLabel() {
    return label;
  }

  @Override public String toString() {
    return "MonthDescriptor{label='" + label + "', month=" + month + ", year=" + year + '}';
  }
}
