/*
 * Shows a running seconds count as centered text and counts it up once per second with a
 * java.util.Timer. setTime sets the count and restarts the timer, pause and resume stop and
 * restart it, and setDisplayTime only changes the value without starting anything. The timer task
 * increments tickingTime and passes it to TickerListener.onTick on the timer's own thread. It does
 * not request a redraw, so the view shows a new value only when something else invalidates it.
 */
package com.cyvetro.parentportal2.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.utils.DataHelper;

import java.util.Timer;
import java.util.TimerTask;

public class Ticker extends View {
    protected Rect mBound = null;
    int dy, dx;

    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.SUBPIXEL_TEXT_FLAG);

    /**
     * Seconds counted so far; onDraw formats it through DataHelper.getTimeString.
     */
    public int tickingTime = 0;
    protected String text = "0";
    TickerListener tickingTimerListener;
    Timer timer;

    public Ticker(final Context context, final AttributeSet attrs,
                  final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public Ticker(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Ticker(final Context context) {
        super(context);
        init(context, null);
    }

    public void init(final Context context, final AttributeSet attrs) {
        mPaint.setTextSize(getResources().getDimension(
                R.dimen.font_size_timer_default));
        mPaint.setColor(Color.YELLOW);
        mPaint.setStrokeWidth(1f);
        mPaint.setFakeBoldText(true);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        text = DataHelper.getTimeString(tickingTime);
        // Centers the text: dx is half its width, so on a 300-pixel-wide view a 120-pixel string
        // starts at x = 90, and dy lowers the baseline by a third of the font height.
        dx = (int) mPaint.measureText(text) / 2;
        dy = (int) (-mPaint.ascent() + mPaint.descent()) / 3;
        canvas.drawText(text, getWidth() / 2 - dx, getHeight() / 2 + dy, mPaint);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec,
                          final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Stores the raw measure-spec ints rather than decoded sizes; getBound returns this
        // rectangle.
        mBound = new Rect(0, 0, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public Rect getBound() {
        return mBound;
    }

    @Override
    public String toString() {
        return "";
    }


    private void initTimer() {
        // Cancels any running timer first so that only one task is counting.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        timer = new Timer();
        // The first run has no delay, so the count rises by one at once: setTime(10) shows 11
        // immediately and 12 a second later.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tickingTime++;
                if (tickingTimerListener != null) tickingTimerListener.onTick(tickingTime);
            }
        }, 0, 1000);
    }

    //Set and start timer for current ticker
    public void setTime(int time) {
        tickingTime = time;
        initTimer();
    }

    //Set time for non-current ticker and not start
    public void setDisplayTime(int time) {
        // Does nothing without a listener, since the listener is what passes the value on; no
        // timer is started.
        if (tickingTimerListener != null) {
            tickingTime = time;
            tickingTimerListener.onTick(time);
        }
    }

    public void resume() {
        // Restarts only after pause has nulled the timer; resuming also adds one at once because
        // the first run is immediate.
        if (timer == null) initTimer();
    }

    public boolean isTimerRunning() {
        return timer != null;
    }

    public void pause() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            // Nulling the field is what lets resume start again and makes isTimerRunning report
            // false.
            timer = null;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Requests a new layout on every touch event, then leaves the event handling to View.
        requestLayout();

        return super.onTouchEvent(event);
    }

    public void setListener(TickerListener listener) {
        this.tickingTimerListener = listener;
    }

    public void setFontAttribute(int fontSize, int fontColor, int lineWidth, boolean bold) {
        mPaint.setTextSize(fontSize);
        mPaint.setColor(fontColor);
        mPaint.setStrokeWidth(lineWidth);
        mPaint.setFakeBoldText(bold);
    }

    public interface TickerListener {
        /**
         * on 1 second Tick
         *
         * @param tickingTime
         */
        void onTick(int tickingTime);
    }

}
