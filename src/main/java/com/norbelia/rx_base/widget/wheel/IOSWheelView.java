/*
 * Draws the adapter's items as text rows around a centre band and turns touch into a vertical
 * pixel offset, totalScrollY, counted from the item at initPosition. Drags change the offset
 * directly in onTouchEvent; flings and settling run as repeating tasks on one static scheduled
 * thread shared by all wheels, and each wheel keeps one task in future, so every new motion
 * cancels the old one. positionAt turns any offset into an item index, wrapping when cyclic and
 * clamping otherwise, and onStop compares it with selectedItem to decide on onChanged.
 * setCurrentItem and setAdapter move the base item and zero the offset.
 */
package com.norbelia.rx_base.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.norbelia.rx_base.widget.wheel.adapters.AbstractWheelTextAdapter;
import com.norbelia.rx_base.widget.wheel.listener.OnWheelChangedListener;
import com.norbelia.rx_base.widget.wheel.listener.WheelViewGestureListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * iOS-style picker wheel. Dragging or flinging moves totalScrollY; when the wheel settles on an
 * item the listener gets onChanged (if the item changed) and onStop.
 */
public class IOSWheelView extends View {

    /**
     * Names the gesture that ended a motion when smoothScroll is called.
     */
    public enum ACTION {
        CLICK, FLING, DAGGLE
    }

    /**
     * Rows that fit in the measured height; onDraw paints one extra row at each edge.
     */
    private static final int VISIBLE_ITEMS = 7;

    final MessageHandler handler;
    private final GestureDetector gestureDetector;
    /**
     * A daemon thread, so it does not keep the process alive; all wheels queue their tasks on it
     * one after another.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "IOSWheelView");
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> future;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    private AbstractWheelTextAdapter<?> adapter;
    private OnWheelChangedListener onWheelChangedListener;
    /**
     * Data changes only redraw; offset and selected item are kept.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    boolean isCyclic;
    /**
     * Height of one row in pixels, twice the text size.
     */
    float itemHeight;
    /**
     * Item shown at the centre when totalScrollY is 0.
     */
    int initPosition;
    /**
     * Volatile, so a value written on one thread is seen on the other; the scheduled tasks that
     * receive this view run on the executor thread.
     */
    volatile int totalScrollY;
    /**
     * Last item reported to the listener; onStop compares against it.
     */
    private int selectedItem;
    /**
     * Finger Y of the last move, advanced in whole pixels only.
     */
    private float previousY;

    public IOSWheelView(Context context) {
        this(context, null);
    }

    public IOSWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new MessageHandler(this);
        gestureDetector = new GestureDetector(context, new WheelViewGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xFFAAAAAA);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(0xFF333333);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFE5E5E5);
        itemHeight = textSize * 2f;
    }

    public void setAdapter(AbstractWheelTextAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // The offset is zeroed, so the wheel shows initPosition again.
        totalScrollY = 0;
        selectedItem = initPosition;
        requestLayout();
        invalidate();
    }

    public AbstractWheelTextAdapter<?> getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        onWheelChangedListener = listener;
    }

    public final int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Moves to the item without telling the listener.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count > 0) {
            // With 5 items, 9 becomes 4 and -2 becomes 0; with no adapter the index is kept as
            // given.
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Stops any running fling or settle first, so a late step cannot move the wheel off the
        // new item.
        cancelFuture();
        initPosition = index;
        totalScrollY = 0;
        selectedItem = index;
        invalidate();
    }

    public int getCurrentItem() {
        return positionAt(totalScrollY);
    }

    private int positionAt(int scrollY) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // With initPosition 3, itemHeight 40 and scrollY 100, round(2.5) gives 3 and pos 6; 5
        // items cyclic wrap it to 1, non-cyclic clamp it to 4.
        int pos = initPosition + Math.round(scrollY / itemHeight);
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else {
            pos = Math.max(0, Math.min(count - 1, pos));
        }
        return pos;
    }

    public void cancelFuture() {
        if (future != null && !future.isCancelled()) {
            // Passing true lets a task that is running right now be interrupted.
            future.cancel(true);
            future = null;
        }
    }

    /**
     * Starts a fling with the given speed (pixels per second, as the gesture detector gives it).
     */
    public final void scrollBy(float velocityY) {
        cancelFuture();
        onScrollingStarted();
        // The task is run again 5 ms after each run ends, until the future is cancelled.
        future = executor.scheduleWithFixedDelay(new InertiaTimerTask(this, velocityY), 0, 5, TimeUnit.MILLISECONDS);
    }

    /**
     * Settles on the nearest item.
     */
    void smoothScroll(ACTION action) {
        cancelFuture();
        // Remainder kept in the range 0 to itemHeight even for negative offsets: with itemHeight
        // 40 and totalScrollY -50, rest is 30, more than half, so offset is +10 and the wheel ends
        // at -40, one whole item.
        float rest = ((totalScrollY % itemHeight) + itemHeight) % itemHeight;
        int offset = (int) (rest > itemHeight / 2 ? itemHeight - rest : -rest);
        // Each run follows 10 ms after the previous one ends.
        future = executor.scheduleWithFixedDelay(new SmoothScrollTimerTask(this, offset), 0, 10, TimeUnit.MILLISECONDS);
    }

    /**
     * Called on the view's thread when the wheel came to rest.
     */
    void onStop() {
        // selectedItem is updated before the callbacks, so a listener calling back into the wheel
        // sees the new item; onStop is sent even when the item did not change.
        int current = getCurrentItem();
        int old = selectedItem;
        selectedItem = current;
        if (onWheelChangedListener != null) {
            if (old != current) {
                onWheelChangedListener.onChanged(this, old, current);
            }
            onWheelChangedListener.onStop(this);
        }
        onScrollingFinished();
    }

    protected void onScrollingStarted() {
    }

    protected void onScrollingFinished() {
    }

    protected void onItemClicked(int index) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Seven rows of itemHeight; with 18 sp text each row is 36 sp high. resolveSize lets an
        // exact or smaller parent size win.
        int height = (int) (itemHeight * VISIBLE_ITEMS);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float center = getHeight() / 2f;
        // base is the item whose row sits just above the centre, and shift how far it has moved,
        // from 0 up to itemHeight: with itemHeight 40 and totalScrollY -50, floor gives -2 and
        // shift is 30.
        int base = initPosition + (int) Math.floor(totalScrollY / itemHeight);
        float shift = totalScrollY - (float) Math.floor(totalScrollY / itemHeight) * itemHeight;
        float x = getWidth() / 2f;
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
        // half is 4, so nine rows are drawn and partly scrolled rows fill both edges.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = base + i;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                // Non-cyclic wheels leave rows before the first and after the last item empty.
                continue;
            }
            float y = center + i * itemHeight - shift;
            CharSequence text = adapter.getItemText(index);
            if (text == null) {
                continue;
            }
            // Only the row whose centre lies inside the band between the two lines uses the dark
            // paint.
            Paint paint = Math.abs(y - center) < itemHeight / 2 ? centerPaint : textPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifts the baseline by half of ascent plus descent so the text is vertically centred
            // on y.
            canvas.drawText(text.toString(), x, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return false;
        }
        // Every event goes to the detector first; when it reports the event handled, the release
        // branch below does not settle the wheel itself.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                previousY = event.getY();
                // Stops a scrolling parent from taking over the gesture while the wheel is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                onScrollingStarted();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = previousY - event.getY();
                // Only whole pixels are moved, and the fraction stays in previousY: from 100 to
                // 97.6, dy is 2.4, previousY becomes 98 and the offset grows by 2, leaving 0.4 for
                // the next move.
                previousY -= (int) dy;
                totalScrollY += (int) dy;
                if (!isCyclic) {
                    // Limits the offset so the first item at top and the last item at bottom can
                    // reach the centre but not pass it.
                    float top = -initPosition * itemHeight;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
                    totalScrollY = (int) Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                break;
            // Any other action, such as up or cancel, ends the gesture.
            default:
                if (!flung) {
                    // A release within 120 ms of the press counts as a tap on a row.
                    if (event.getEventTime() - event.getDownTime() < 120) {
                        // Row index relative to the centre: with height 280, itemHeight 40 and a
                        // tap at y 230, (230 - 140 + 20) / 40 = 2.75, so line is 2 and the wheel
                        // moves two items.
                        int line = (int) Math.floor((event.getY() - getHeight() / 2f + itemHeight / 2) / itemHeight);
                        totalScrollY += (int) (line * itemHeight);
                        if (!isCyclic) {
                            float top = -initPosition * itemHeight;
                            float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
                            totalScrollY = (int) Math.max(top, Math.min(bottom, totalScrollY));
                        }
                        // The hook gets the index the wheel is about to settle on.
                        onItemClicked(positionAt(totalScrollY));
                        smoothScroll(ACTION.CLICK);
                    } else {
                        smoothScroll(ACTION.DAGGLE);
                    }
                }
                // Gives the parent back its right to intercept touches once the gesture is over.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * Runs on the wheel's own thread, also while the wheel is not attached (e.g. in a popup).
     */
    @Override
    public boolean post(Runnable action) {
        return handler.post(action);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running fling or settle so no more scheduled steps run for a detached wheel.
        cancelFuture();
        super.onDetachedFromWindow();
    }
}
