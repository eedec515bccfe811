/*
 * tickingTime holds the seconds left, and onDraw formats them with DataHelper.getTimeString. timer
 * is non-null exactly while counting: initTimer starts it, pause stops it, and the task clears it
 * itself when it reaches zero. The TimerTask runs on the Timer's own thread, so it redraws through
 * postInvalidate and calls the listener on that thread, not on the UI thread. setTime freezes the
 * display at a value, updateTime counts down from a value, and resume picks up from whatever is in
 * tickingTime.
 */
package com.cyvetro.parentportal2.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.utils.DataHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A view showing a seconds count-down as text, centred. Its own Timer takes one off every second
 * and stops at zero.
 */
public class CountdownTicker extends View {
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.SUBPIXEL_TEXT_FLAG);

    /**
     * A public field in seconds, written by callers and by the timer thread.
     */
    public int tickingTime = 0;
    public boolean isMatchStarted;
    CountdownTickerListener tickingTimerListener;
    /**
     * Null whenever nothing is counting; isTimerRunning reports exactly that.
     */
    Timer timer;

    public CountdownTicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(getResources().getDimension(
                R.dimen.font_size_timer_default));
        mPaint.setColor(Color.YELLOW);
        mPaint.setStrokeWidth(1f);
        mPaint.setFakeBoldText(true);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        String text = DataHelper.getTimeString(tickingTime);
        // dx is half the text width, and dy a third of the text height added to the centre, which
        // lowers the baseline so the digits look centred vertically.
        int dx = (int) mPaint.measureText(text) / 2;
        int dy = (int) (-mPaint.ascent() + mPaint.descent()) / 3;
        canvas.drawText(text, getWidth() / 2 - dx, getHeight() / 2 + dy, mPaint);
    }

    private void initTimer() {
        // Any running timer is cancelled first, so only one timer ever counts.
        pause();
        // The task keeps its own Timer in t, so it can cancel itself even after the field points
        // to a newer timer.
        final Timer t = new Timer();
        timer = t;
        // As in Ticker, the first tick comes at once.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // Never drops below zero, so updateTime(0) ends on its first tick with onTick(0)
                // followed by onTimerEnded.
                if (tickingTime > 0) tickingTime--;
                postInvalidate();
                if (tickingTimerListener != null) tickingTimerListener.onTick(tickingTime);
                if (tickingTime == 0) {
                    t.cancel();
                    // Clears the field only if no newer timer has replaced this one in the
                    // meantime.
                    if (timer == t) timer = null;
                    if (tickingTimerListener != null) tickingTimerListener.onTimerEnded();
                }
            }
        }, 0, 1000);
    }

    //Set a frozen time: the clock stops
    public void setTime(int time) {
        pause();
        setDisplayTime(time);
    }

    //Set time and count down from it
    public void updateTime(int time) {
        tickingTime = time;
        initTimer();
    }

    //Set time and redraw, the clock is left as it is
    public void setDisplayTime(int time) {
        tickingTime = time;
        postInvalidate();
    }

    public void resume() {
        // Does nothing while counting. Because the first tick comes at once, each resume takes a
        // second off straight away.
        if (timer == null) initTimer();
    }

    //True while the clock counts down
    public boolean isTimerRunning() {
        return timer != null;
    }

    public void pause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setListener(CountdownTickerListener listener) {
        this.tickingTimerListener = listener;
    }

    public void setFontAttribute(int fontSize, int fontColor, int lineWidth, boolean bold) {
        // Paint.setTextSize takes pixels, not sp.
        mPaint.setTextSize(fontSize);
        mPaint.setColor(fontColor);
        mPaint.setStrokeWidth(lineWidth);
        mPaint.setFakeBoldText(bold);
    }

    public interface CountdownTickerListener {
        void onTick(int tickingTime);

        void onTimerEnded();
    }
}
