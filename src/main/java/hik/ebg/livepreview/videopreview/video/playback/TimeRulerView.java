/*
 * Maps time to x position linearly: the chosen time sits at half the view width and each hour
 * spans HOUR_WIDTH pixels. xOf uses this to place record bars and hour marks, and a drag converts
 * pixels back to milliseconds. Two calendars hold the state: dayStart is midnight of the shown
 * day, and setTime keeps time clamped inside that day. getTime and both listener calls hand out
 * clones, so changing a passed calendar does not move the ruler.
 */
package hik.ebg.livepreview.videopreview.video.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One day's time ruler: the chosen time sits under the centre line, recorded periods are drawn as
 * bars, and dragging moves the time (onMoveTime while dragging, onChooseTime on release).
 */
public class TimeRulerView extends View {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /* pixels per hour */
    private static final float HOUR_WIDTH = 120f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint recordPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint();

    /**
     * Midnight of the shown day. The clamp and the hour marks are measured from it.
     */
    private final Calendar dayStart = Calendar.getInstance();
    /**
     * The time under the centre line, changed only through setTime.
     */
    private final Calendar time = Calendar.getInstance();
    private List<TimeInfo> timeInfos = new ArrayList<>();
    private OnChooseTimeListener onChooseTimeListener;
    /**
     * X of the previous touch event, so each move shifts by its own step rather than from where
     * the drag began.
     */
    private float lastX;

    public TimeRulerView(Context context) {
        this(context, null);
    }

    public TimeRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        recordPaint.setColor(0xff1E7FFF);
        centerPaint.setColor(Color.RED);
        centerPaint.setStrokeWidth(3);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(24);
        // Both calendars start at now, so the ruler first shows today at the current time.
        changeCalendar(time);
    }

    /**
     * Puts the given time under the centre line, kept within the current day.
     */
    public void setTime(Calendar calendar) {
        // Example: a time one hour past the day's end is clamped to 23:59:59, and one from the
        // previous evening is clamped to 00:00:00.
        long t = Math.max(dayStart.getTimeInMillis(), Math.min(calendar.getTimeInMillis(), dayStart.getTimeInMillis() + DAY - 1000));
        time.setTimeInMillis(t);
    }

    public Calendar getTime() {
        // Returns a clone, so callers cannot move the ruler by changing the result.
        return (Calendar) time.clone();
    }

    /**
     * Shows the day of the given calendar.
     */
    public void changeCalendar(Calendar calendar) {
        // Cuts the time of day down to midnight. setTime then applies the given time, clamped to
        // that day.
        dayStart.setTimeInMillis(calendar.getTimeInMillis());
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        setTime(calendar);
    }

    /**
     * Recorded periods; null clears them.
     */
    public void setTimeInfos(List<TimeInfo> infos) {
        // The list is kept by reference, not copied.
        timeInfos = infos == null ? new ArrayList<>() : infos;
    }

    public boolean currentTimeIsInRecordRegion(Calendar calendar) {
        long t = calendar.getTimeInMillis();
        for (TimeInfo info : timeInfos) {
            // Start is inclusive and end is exclusive, so a time exactly at a period's end counts
            // as outside it.
            if (t >= info.start.getTimeInMillis() && t < info.end.getTimeInMillis()) {
                return true;
            }
        }
        return false;
    }

    public void setOnChooseTimeListener(OnChooseTimeListener onChooseTimeListener) {
        this.onChooseTimeListener = onChooseTimeListener;
    }

    private float xOf(long millis) {
        // Example: 90 minutes after the chosen time lies 180 pixels right of centre, whatever the
        // view's width.
        return getWidth() / 2f + (millis - time.getTimeInMillis()) * HOUR_WIDTH / (60 * 60 * 1000f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        for (TimeInfo info : timeInfos) {
            // Bars fill the lower half. Any part outside the view is clipped by the canvas.
            canvas.drawRect(xOf(info.start.getTimeInMillis()), h / 2f, xOf(info.end.getTimeInMillis()), h, recordPaint);
        }
        // Draws 25 marks from 00:00 to 24:00, the last one at the next midnight.
        for (int hour = 0; hour <= 24; hour++) {
            float x = xOf(dayStart.getTimeInMillis() + hour * 60 * 60 * 1000L);
            canvas.drawLine(x, h / 2f, x, h, linePaint);
            // Labels sit 4 px above the lower half and 4 px right of their mark.
            canvas.drawText(String.format(Locale.CHINA, "%02d:00", hour), x + 4, h / 2f - 4, textPaint);
        }
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, h, centerPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                lastX = event.getX();
                Calendar moved = getTime();
                // Dragging right moves to an earlier time. For example, 60 px to the right
                // subtracts 30 minutes.
                moved.setTimeInMillis(moved.getTimeInMillis() - (long) (dx * 60 * 60 * 1000f / HOUR_WIDTH));
                // Goes through setTime so a drag cannot leave the day.
                setTime(moved);
                invalidate();
                if (onChooseTimeListener != null) {
                    onChooseTimeListener.onMoveTime(getTime());
                }
                return true;
            // Reports the time where the drag ended. A tap with no moves reports the unchanged
            // time.
            case MotionEvent.ACTION_UP:
                if (onChooseTimeListener != null) {
                    onChooseTimeListener.onChooseTime(getTime());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * One recorded period.
     */
    public static class TimeInfo {
        /**
         * Read as a half-open range in currentTimeIsInRecordRegion and drawn as a bar in onDraw.
         */
        final Calendar start;
        final Calendar end;

        public TimeInfo(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
        }
    }

    public interface OnChooseTimeListener {
        void onChooseTime(Calendar calendar);

        void onMoveTime(Calendar calendar);
    }
}
