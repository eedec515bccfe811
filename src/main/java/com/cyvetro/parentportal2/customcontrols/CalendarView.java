/*
 * month and year choose the grid that is drawn, while currentDate is the selected day; every move
 * keeps the two in step except a touch on a day of a neighbouring month. firstCell gives the
 * Sunday that starts the grid, and getStartDate, getEndDate, onDraw and onTouchEvent all count
 * from it, so the grid is always 42 days. bindCalendarItems stores items and closed days keyed by
 * Utils.dateToShortDateString, and onDraw builds its keys with the same function, so any key put
 * in from elsewhere must use that format. The view asks for a height of two thirds of its width,
 * split into one header row and six week rows.
 */
package com.cyvetro.parentportal2.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvetro.parentportal2.entities.CalendarItem;
import com.cyvetro.parentportal2.entities.DailyEvent;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month grid: a row of weekday names, then six weeks from the Sunday on or before the 1st. The
 * selected day is filled blue, closed days grey, and days with classes carry a red dot. A touched
 * day becomes the current date before the listener hears of it.
 */
public class CalendarView extends View {
    /**
     * Gets the chosen day wrapped in a Cell; goToday also calls it when today lies in the month
     * already shown.
     */
    public interface TKDCellTouchListener {
        void onTouch(Cell cell);
    }

    /**
     * getCurrentDate returns this same instance, so a caller that changes it changes the selection
     * drawn on the next redraw.
     */
    private final Calendar currentDate = Calendar.getInstance();
    private int month;
    private int year;
    /**
     * Short date string to that day's items; bindCalendarItems replaces the whole map, and onDraw
     * puts a red dot on each day whose key is in it.
     */
    private Map<String, List<CalendarItem>> calendarItems = new HashMap<String, List<CalendarItem>>();
    /**
     * Short date strings of the days whose DailyEvent is closed; they are filled grey unless the
     * day is selected.
     */
    private final List<String> closedDays = new ArrayList<String>();
    private TKDCellTouchListener cellTouchListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        month = currentDate.get(Calendar.MONTH);
        year = currentDate.get(Calendar.YEAR);
    }

    public void setOnCellTouchListener(TKDCellTouchListener listener) {
        cellTouchListener = listener;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public Calendar getCurrentDate() {
        return currentDate;
    }

    public Map<String, List<CalendarItem>> getCalendarItems() {
        return calendarItems;
    }

    private Calendar firstCell() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear zeroes the time fields first, so the grid starts at midnight on the 1st.
        c.set(year, month, 1);
        // DAY_OF_WEEK counts Sunday as 1, so a 1st falling on a Wednesday (4) steps back 3 days,
        // and a 1st on a Sunday stays put.
        c.add(Calendar.DATE, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        return c;
    }

    // First moment of the first cell shown
    public Date getStartDate() {
        return firstCell().getTime();
    }

    // Last moment of the last cell shown
    public Date getEndDate() {
        Calendar c = firstCell();
        // Six weeks later is the first moment after the grid; taking off 1 ms gives the last
        // moment inside it.
        c.add(Calendar.DATE, 42);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }

    public void previousMonth() {
        moveMonth(-1);
    }

    public void nextMonth() {
        moveMonth(1);
    }

    // The current date keeps its day of month, cut to the new month's length.
    private void moveMonth(int step) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Counting from the 1st keeps the month step apart from the selected day, which is clamped
        // on its own below.
        c.set(year, month, 1);
        c.add(Calendar.MONTH, step);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        // For example, Jan 31 moved forward becomes Feb 28, or Feb 29 in a leap year, because
        // getActualMaximum gives the new month's length.
        currentDate.set(year, month, Math.min(currentDate.get(Calendar.DATE), c.getActualMaximum(Calendar.DATE)));
        invalidate();
    }

    public void previousDay() {
        moveDay(-1);
    }

    public void nextDay() {
        moveDay(1);
    }

    private void moveDay(int step) {
        // Calendar.add carries over into the month and year, so Dec 31 plus one day gives Jan 1 of
        // the next year, and the grid follows to that month.
        currentDate.add(Calendar.DATE, step);
        year = currentDate.get(Calendar.YEAR);
        month = currentDate.get(Calendar.MONTH);
        invalidate();
    }

    /**
     * Makes today current; true when it lies in the month already shown, so nothing needs
     * reloading: the listener then hears of today as of a touched day.
     */
    public boolean goToday() {
        currentDate.setTime(new Date());
        // Compared before year and month are overwritten with today's values below.
        boolean sameMonth = year == currentDate.get(Calendar.YEAR) && month == currentDate.get(Calendar.MONTH);
        year = currentDate.get(Calendar.YEAR);
        month = currentDate.get(Calendar.MONTH);
        invalidate();
        if (sameMonth && cellTouchListener != null)
            cellTouchListener.onTouch(new Cell(currentDate.getTime()));
        return sameMonth;
    }

    public void bindCalendarItems(List<CalendarItem> items, List<DailyEvent> dailyEvents) {
        calendarItems = DataHelper.hashCalendarItem(items);
        closedDays.clear();
        // A null dailyEvents list leaves no day closed.
        if (dailyEvents != null)
            for (DailyEvent event : dailyEvents)
                if (event.getIsClosed())
                    closedDays.add(Utils.dateToShortDateString(event.getEventDate()));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A 630 px width asks for 420 px of height; resolveSize lets the parent's height spec
        // limit or override that.
        setMeasuredDimension(width, resolveSize(width * 2 / 3, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float rowHeight = getHeight() / 7f;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(rowHeight * 0.4f);
        mPaint.setColor(Color.DKGRAY);
        // The header starts on Sunday to match the first column of firstCell.
        for (int col = 0; col < 7; col++)
            canvas.drawText(DateUtils.getDayOfWeekString(Calendar.SUNDAY + col, DateUtils.LENGTH_SHORT),
                    (col + 0.5f) * cellWidth, rowHeight * 0.65f, mPaint);

        String selected = Utils.dateToShortDateString(currentDate.getTime());
        Calendar day = firstCell();
        // Cell i lies in week row i / 7 and column i % 7, and day moves on one date per cell.
        for (int i = 0; i < 42; i++, day.add(Calendar.DATE, 1)) {
            float left = (i % 7) * cellWidth;
            float top = (i / 7 + 1) * rowHeight;
            String key = Utils.dateToShortDateString(day.getTime());
            // Days from the previous or next month are drawn grey.
            int textColor = day.get(Calendar.MONTH) == month ? Color.BLACK : Color.GRAY;
            // The selected fill takes precedence over the closed fill for the same day.
            if (key.equals(selected)) {
                mPaint.setColor(Color.rgb(51, 153, 255));
                canvas.drawRect(left + 1, top + 1, left + cellWidth - 1, top + rowHeight - 1, mPaint);
                textColor = Color.WHITE;
            } else if (closedDays.contains(key)) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawRect(left + 1, top + 1, left + cellWidth - 1, top + rowHeight - 1, mPaint);
            }
            mPaint.setColor(textColor);
            canvas.drawText(String.valueOf(day.get(Calendar.DATE)), left + cellWidth / 2, top + rowHeight * 0.55f, mPaint);
            if (calendarItems.containsKey(key)) {
                mPaint.setColor(Color.RED);
                canvas.drawCircle(left + cellWidth / 2, top + rowHeight * 0.8f, rowHeight * 0.07f, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = (int) (event.getX() * 7 / getWidth());
            // The header row maps to -1 and is ignored. With a 420 px height, y = 70 gives 70 * 7
            // / 420 = 1, so the touch lands in week row 0.
            int row = (int) (event.getY() * 7 / getHeight()) - 1;
            if (row >= 0 && row < 6 && col >= 0 && col < 7) {
                Calendar c = firstCell();
                c.add(Calendar.DATE, row * 7 + col);
                // Only the selection changes: touching a day of a neighbouring month keeps month
                // and year, so the grid stays where it is.
                currentDate.setTime(c.getTime());
                invalidate();
                if (cellTouchListener != null)
                    cellTouchListener.onTouch(new Cell(c.getTime()));
            }
        }
        // Every event is consumed, including ACTION_DOWN, which is what lets ACTION_UP arrive
        // here.
        return true;
    }
}
