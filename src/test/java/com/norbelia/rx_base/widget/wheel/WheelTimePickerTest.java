/*
 * Opens a TimeSelectPopupWindow on a bare AppCompatActivity with a start time of 9:30, drags the
 * start-hour IOSWheelView up by two item heights with synthetic touch events, and waits until the
 * wheel stops changing. The wheel must land on 11, the listener must stay silent until the sure
 * button is clicked, and the click must give 11:30 and close the popup. The drag helper moves the
 * finger in steps and then holds it still before lifting.
 */
package com.norbelia.rx_base.widget.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norbelia.rx_base.R;
import com.norbelia.rx_base.widget.calendar.data.CalendarDay;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** L3: the wheel time picker — drag the hour wheel, confirm, read the chosen time. */
@RunWith(RobolectricTestRunner.class)
public class WheelTimePickerTest {

    @Test
    public void dragTwoRowsThenSureGivesNewHour() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);

        CalendarDay origin = CalendarDay.today();
        origin.setHourOfDay(9);
        origin.setMinute(30);
        CalendarDay[] chosen = new CalendarDay[1];
        // The same CalendarDay is passed as both the start and the end argument.
        TimeSelectPopupWindow popup = new TimeSelectPopupWindow(activity, origin, origin, 1200);
        // A one-element array lets the lambda record the start value it is given.
        popup.setOnTimeSelectListener((start, end) -> chosen[0] = start);
        popup.showAsDropDown(anchor, 0, 0);
        // Running the main looper lets the popup's show and layout finish before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        View content = popup.getContentView();
        IOSWheelView hour = content.findViewById(R.id.iwv_start_hour);
        assertEquals(9, hour.getCurrentItem());

        // A negative dy moves the finger up; two item heights are expected to move the wheel from
        // item 9 to item 11.
        drag(hour, -2 * hour.itemHeight);
        // settle: run the looper until the wheel has kept its item for a while
        long end = System.currentTimeMillis() + 5000;
        int last = -1;
        long since = System.currentTimeMillis();
        // The loop ends once the current item has stayed the same for 500 ms, with 5 seconds as
        // the overall limit; last starts at -1, so the first reading always resets the quiet
        // timer.
        while (System.currentTimeMillis() - since < 500) {
            if (System.currentTimeMillis() > end) throw new AssertionError("wheel did not settle");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (hour.getCurrentItem() != last) {
                last = hour.getCurrentItem();
                since = System.currentTimeMillis();
            }
        }
        assertEquals(11, hour.getCurrentItem());
        // Scrolling alone must not call the listener; only the sure button does.
        assertNull("no time before sure", chosen[0]);

        content.findViewById(R.id.sure).performClick();
        assertEquals(11, chosen[0].getHourOfDay());
        assertEquals(30, chosen[0].getMinute());
        assertEquals("11:30", chosen[0].getTimeString());
        assertFalse(popup.isShowing());
    }

    /** Finger down, moved by dy in steps, held still, lifted (no fling). */
    private static void drag(View v, float dy) {
        // With dy of -2 item heights, the four moves come 50 ms apart and go up half an item each.
        // Four more moves at 300 to 600 ms stay at the final spot, and the finger lifts at 700 ms.
        // The still moves give the speed measured at release samples that do not move.
        long t = SystemClock.uptimeMillis();
        float x = 10, y = 100;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 + i * 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        // idleFor advances Robolectric's clock by 600 ms and runs whatever is due, before the
        // finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
