/*
 * Holds one day's facts fixed at construction, the date, a caller-given int value and whether it
 * is in the current month, today or selectable, next to three marks that change later: selected,
 * highlighted and range state. Only the accessors touch the fields, and toString lists them all
 * for logging.
 */
package jeez.pms.calendarview;

import java.util.Date;

/** State of one day cell of a month grid. */
class MonthCellDescriptor {
  public enum RangeState {
    NONE, FIRST, MIDDLE, LAST
  }

  private final Date date;
  private final int value;
  private final boolean isCurrentMonth;
  private boolean isSelected;
  private final boolean isToday;
  private final boolean isSelectable;
  private boolean isHighlighted;
  /**
   * May be null when the caller passes null; CalendarCellView treats null like NONE.
   */
  private RangeState rangeState;

  /**
   * The five booleans are positional in the order current month, selectable, selected, today,
   * highlighted, which differs from the field order, so swapped arguments compile without
   * complaint.
   */
  MonthCellDescriptor(Date date, boolean currentMonth, boolean selectable, boolean selected,
      boolean today, boolean highlighted, int value, RangeState rangeState) {
    this.date = date;
    isCurrentMonth = currentMonth;
    isSelectable = selectable;
    isHighlighted = highlighted;
    isSelected = selected;
    isToday = today;
    this.value = value;
    this.rangeState = rangeState;
  }

  public Date getDate() {
    return date;
  }

  public boolean isCurrentMonth() {
    return isCurrentMonth;
  }

  public boolean isSelectable() {
    return isSelectable;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  boolean isHighlighted() {
    return isHighlighted;
  }

  void setHighlighted(boolean highlighted) {
    isHighlighted = highlighted;
  }

  public boolean isToday() {
    return isToday;
  }

  public RangeState getRangeState() {
    return rangeState;
  }

  public void setRangeState(RangeState rangeState) {
    this.rangeState = rangeState;
  }

  public int getValue() {
    return value;
  }

  @Override public String toString() {
    return "MonthCellDescriptor{date=" + date + ", value=" + value + ", isCurrentMonth=" + isCurrentMonth
        + ", isSelected=" + isSelected + ", isToday=" + isToday + ", isSelectable=" + isSelectable
        + ", isHighlighted=" + isHighlighted + ", rangeState=" + rangeState + '}';
  }
}
