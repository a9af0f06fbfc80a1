/*
 * Each setter stores one flag and calls refreshDrawableState, which makes Android rebuild the
 * state array through onCreateDrawableState; there every set flag adds framework state attributes,
 * so a selector drawable or color list can style the cell. The mapping reuses existing attributes:
 * selectable as enabled plus checkable, current month as active, today as focused, highlighted as
 * activated and any range position as middle.
 */
package jeez.pms.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Day cell. Its states (selectable, current month, today, range position, highlighted) are
 * exposed as extra drawable states for selectors.
 */
public class CalendarCellView extends TextView {
  private static final int[] STATE_SELECTABLE = { android.R.attr.state_enabled, android.R.attr.state_checkable };
  private static final int[] STATE_CURRENT_MONTH = { android.R.attr.state_active };
  private static final int[] STATE_TODAY = { android.R.attr.state_focused };
  private static final int[] STATE_HIGHLIGHTED = { android.R.attr.state_activated };
  private static final int[] STATE_RANGE = { android.R.attr.state_middle };

  private boolean isSelectable = false;
  private boolean isCurrentMonth = false;
  private boolean isToday = false;
  private boolean isHighlighted = false;
  private MonthCellDescriptor.RangeState rangeState = MonthCellDescriptor.RangeState.NONE;

  public CalendarCellView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setSelectable(boolean isSelectable) {
    this.isSelectable = isSelectable;
    refreshDrawableState();
  }

  public void setCurrentMonth(boolean isCurrentMonth) {
    this.isCurrentMonth = isCurrentMonth;
    refreshDrawableState();
  }

  public void setToday(boolean isToday) {
    this.isToday = isToday;
    refreshDrawableState();
  }

  public void setRangeState(MonthCellDescriptor.RangeState rangeState) {
    this.rangeState = rangeState;
    refreshDrawableState();
  }

  public void setHighlighted(boolean highlighted) {
    isHighlighted = highlighted;
    refreshDrawableState();
  }

  public boolean isCurrentMonth() {
    return isCurrentMonth;
  }

  public boolean isToday() {
    return isToday;
  }

  public boolean isSelectable() {
    return isSelectable;
  }

  @Override protected int[] onCreateDrawableState(int extraSpace) {
    // Reserves six extra slots, one per attribute that can be merged: two for selectable plus one
    // each for the other four; merging more attributes than reserved would overrun the array.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 6);
    if (isSelectable) {
      mergeDrawableStates(drawableState, STATE_SELECTABLE);
    }
    if (isCurrentMonth) {
      mergeDrawableStates(drawableState, STATE_CURRENT_MONTH);
    }
    if (isToday) {
      mergeDrawableStates(drawableState, STATE_TODAY);
    }
    if (isHighlighted) {
      mergeDrawableStates(drawableState, STATE_HIGHLIGHTED);
    }
    // FIRST, MIDDLE and LAST all map to the same state_middle, and a null range state is treated
    // like NONE.
    if (rangeState != null && rangeState != MonthCellDescriptor.RangeState.NONE) {
      mergeDrawableStates(drawableState, STATE_RANGE);
    }
    return drawableState;
  }
}
