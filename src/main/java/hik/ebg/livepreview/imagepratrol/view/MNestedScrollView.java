/*
 * NestedScrollView that stops intercepting a gesture once its total horizontal travel exceeds its
 * vertical travel, so horizontally scrolling children keep the touches; otherwise the parent logic
 * decides.
 */
package hik.ebg.livepreview.imagepratrol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class MNestedScrollView extends NestedScrollView {

  /**
   * Running sums of absolute movement since the last ACTION_DOWN, plus the last seen coordinates.
   */
  private float xDistance, yDistance, xLast, yLast;

  public MNestedScrollView(@NonNull Context context) {
    super(context);
  }

  public MNestedScrollView(@NonNull Context context,
    @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public MNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs,
    int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }


  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN: xDistance = yDistance = 0f; xLast = ev.getX(); yLast = ev.getY(); break;
      case MotionEvent.ACTION_MOVE:
        final float curX = ev.getX();
        final float curY = ev.getY();
        xDistance += Math.abs(curX - xLast);
        yDistance += Math.abs(curY - yLast);
        xLast = curX;
        yLast = curY;

        // Example: moves of (5,2) then (3,4) give x 8 and y 6, so interception is refused; a tie
        // falls through to super.
        if (xDistance > yDistance) {
          return false;
        }
    }

    return super.onInterceptTouchEvent(ev);
  }
}
