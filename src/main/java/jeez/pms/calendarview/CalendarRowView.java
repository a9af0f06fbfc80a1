/*
 * Splits the row width into seven slices with integer division, so leftover pixels fall on some
 * cells instead of being lost, and uses the same slicing in measure and layout. Week cells are
 * measured square, header cells no taller than wide, and the row takes the tallest child's height
 * plus padding.
 */
package jeez.pms.calendarview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** One week row: seven children of equal width, as tall as the tallest. */
public class CalendarRowView extends ViewGroup {
  private boolean isHeaderRow;

  public CalendarRowView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
    int rowHeight = 0;
    for (int c = 0, numChildren = getChildCount(); c < numChildren; c++) {
      final View child = getChildAt(c);
      // For a width of 100 the edges are 0, 14, 28, 42, 57, 71, 85 and 100, giving cells of 14,
      // 14, 14, 15, 14, 14 and 15.
      int l = c * totalWidth / 7;
      int r = (c + 1) * totalWidth / 7;
      int cellSize = r - l;
      int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
      // Week cells reuse the exact width spec, so they come out square; header cells may be
      // shorter.
      int cellHeightSpec = isHeaderRow ? MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.AT_MOST) : cellWidthSpec;
      child.measure(cellWidthSpec, cellHeightSpec);
      if (child.getMeasuredHeight() > rowHeight) {
        rowHeight = child.getMeasuredHeight();
      }
    }
    setMeasuredDimension(totalWidth + getPaddingLeft() + getPaddingRight(),
        rowHeight + getPaddingTop() + getPaddingBottom());
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Every cell gets the row's full height, so shorter children stretch to the tallest; positions
    // are relative to the row.
    int cellHeight = bottom - top;
    int width = right - left;
    for (int c = 0, numChildren = getChildCount(); c < numChildren; c++) {
      final View child = getChildAt(c);
      int l = c * width / 7;
      int r = (c + 1) * width / 7;
      child.layout(l, 0, r, cellHeight);
    }
  }

  public void setIsHeaderRow(boolean isHeaderRow) {
    this.isHeaderRow = isHeaderRow;
  }

  public void setCellBackground(int resId) {
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setBackgroundResource(resId);
    }
  }

  public void setCellTextColor(int color) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof TextView) {
        ((TextView) child).setTextColor(color);
      }
    }
  }

  public void setTypeface(Typeface typeface) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof TextView) {
        ((TextView) child).setTypeface(typeface);
      }
    }
  }
}
