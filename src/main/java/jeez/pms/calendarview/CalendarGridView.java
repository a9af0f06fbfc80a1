/*
 * Stacks its children as rows: the first child added is flagged as the header row, and the styling
 * setters cast every child to CalendarRowView. onMeasure splits the width into seven cells and
 * measures each visible row, caching by width and child count; setNumRows clears that cache.
 * Dividers are drawn over the children, vertical ones in dispatchDraw and one horizontal line
 * under each child in drawChild.
 */
package jeez.pms.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Month grid: child 0 is the weekday header row, then up to six CalendarRowView weeks stacked
 * one under another, with divider lines between rows and columns.
 */
public class CalendarGridView extends ViewGroup {
  private final Paint dividerPaint = new Paint();
  private int oldWidthMeasureSize;
  private int oldNumRows;

  public CalendarGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    dividerPaint.setColor(0xffdddddd);
    setWillNotDraw(false);
  }

  public void setDividerColor(int color) {
    dividerPaint.setColor(color);
  }

  public void setDayBackground(int resId) {
    // Starts at 1 so the header row keeps its own styling; only week rows are changed.
    for (int i = 1; i < getChildCount(); i++) {
      ((CalendarRowView) getChildAt(i)).setCellBackground(resId);
    }
  }

  public void setDayTextColor(int color) {
    for (int i = 1; i < getChildCount(); i++) {
      ((CalendarRowView) getChildAt(i)).setCellTextColor(color);
    }
  }

  public void setDisplayHeader(boolean displayHeader) {
    getChildAt(0).setVisibility(displayHeader ? VISIBLE : GONE);
  }

  public void setHeaderTextColor(int color) {
    ((CalendarRowView) getChildAt(0)).setCellTextColor(color);
  }

  public void setTypeface(Typeface typeface) {
    for (int i = 0; i < getChildCount(); i++) {
      ((CalendarRowView) getChildAt(i)).setTypeface(typeface);
    }
  }

  @Override public void addView(View child, int index, LayoutParams params) {
    // Only the very first child becomes the header, whatever index it is added at, so the header
    // must be added before any week row.
    if (getChildCount() == 0) {
      ((CalendarRowView) child).setIsHeaderRow(true);
    }
    super.addView(child, index, params);
  }

  @Override protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    // The first week row gives the column positions; with no week row, no vertical dividers are
    // drawn.
    final ViewGroup row = (ViewGroup) getChildAt(1);
    if (row == null) {
      return;
    }
    int top = row.getTop();
    int bottom = getBottom();
    final int left = row.getChildAt(0).getLeft() + getLeft();
    canvas.drawLine(left, top, left, bottom, dividerPaint);
    for (int c = 0; c < 7; c++) {
      // One line on the last pixel column of each cell: with the grid and first cell at x 0 and a
      // 700-pixel row, cell 0 ends at 100, so its line is at x 99.
      int x = left + row.getChildAt(c).getRight() - 1;
      canvas.drawLine(x, top, x, bottom, dividerPaint);
    }
  }

  @Override protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    final boolean retVal = super.drawChild(canvas, child, drawingTime);
    final int bottom = child.getBottom() - 1;
    canvas.drawLine(child.getLeft(), bottom, child.getRight() - 2, bottom, dividerPaint);
    return retVal;
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
    if (oldWidthMeasureSize == widthMeasureSize && oldNumRows == getChildCount()) {
      // The cached size is reused without measuring the children, so a content change alone does
      // not resize the rows.
      setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
      return;
    }
    oldWidthMeasureSize = widthMeasureSize;
    oldNumRows = getChildCount();
    // Rounds the width down to a multiple of seven: 1000 pixels gives cells of 142 and rows 994
    // wide, and the grid reports 996.
    int cellSize = widthMeasureSize / 7;
    widthMeasureSize = cellSize * 7;
    int totalHeight = 0;
    final int rowWidthSpec = MeasureSpec.makeMeasureSpec(widthMeasureSize, MeasureSpec.EXACTLY);
    for (int c = 0, numChildren = getChildCount(); c < numChildren; c++) {
      final View child = getChildAt(c);
      if (child.getVisibility() == View.VISIBLE) {
        measureChild(child, rowWidthSpec, MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.AT_MOST));
        totalHeight += child.getMeasuredHeight();
      }
    }
    setMeasuredDimension(widthMeasureSize + 2, totalHeight);
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Rows stack from 0 by measured height: a header of 40 and rows of 140 put the first week at
    // 40 to 180.
    top = 0;
    for (int c = 0, numChildren = getChildCount(); c < numChildren; c++) {
      final View child = getChildAt(c);
      if (child.getVisibility() == View.GONE) {
        continue;
      }
      final int rowHeight = child.getMeasuredHeight();
      child.layout(left, top, right, top + rowHeight);
      top += rowHeight;
    }
  }

  public void setNumRows(int numRows) {
    // Clears only the cached width so the next onMeasure measures fully; numRows itself is not
    // stored.
    if (oldNumRows != numRows) {
      oldWidthMeasureSize = 0;
    }
  }
}
