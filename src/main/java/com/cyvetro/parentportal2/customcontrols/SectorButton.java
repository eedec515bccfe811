/*
 * Splits a view into five 72-degree pie sectors around its center and reports which one was
 * pressed. onDraw traces the sectors with transparent paint, so they are invisible. On the first
 * draw it also builds the oval and five touch rectangles from the view size. onTouchEvent maps the
 * touch point to a sector index through getTouchedButtonIndex and isTouchedInsideButton, which
 * both read that shared geometry, so a touch can only be resolved after at least one draw. A
 * registered SectorButtonListener receives the index on each press, or -1 when no sector matched.
 */
package com.cyvetro.parentportal2.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class SectorButton extends View {

    /**
     * Index of the sector under the latest touch event, or -1 when none matched; it is updated on
     * every event, not only on presses.
     */
    int selectedIndex = -1;
    private RectF viewOval = null;
    /**
     * Five hit rectangles in sector order: bottom, left, top-left, top-right, right; built once by
     * initTouchableBoundingRect.
     */
    private List<Rect> touchableTouchRectList;
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.SUBPIXEL_TEXT_FLAG);

    private SectorButtonListener listener = null;

    public SectorButton(Context context) {
        super(context);
    }

    public SectorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SectorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The geometry is built lazily here because getWidth and getHeight only hold the real size
        // after layout.
        initTouchableBoundingRect();
        mPaint.setColor(Color.TRANSPARENT);
        Path curvedPath = new Path();
        curvedPath.moveTo(viewOval.centerX(), viewOval.centerY());
        // Android measures arc angles clockwise from 3 o'clock, so this first sector spans 54 to
        // 126 degrees, centered on 90 at the bottom; each following sector starts 72 degrees
        // later, and the five together cover 360.
        curvedPath.addArc(viewOval, 54f, 72f);
        curvedPath.lineTo(viewOval.centerX(), viewOval.centerY());
        canvas.drawPath(curvedPath, mPaint);

        // 2nd
        curvedPath = new Path();
        curvedPath.moveTo(viewOval.centerX(), viewOval.centerY());
        curvedPath.addArc(viewOval, 126f, 72f);
        curvedPath.lineTo(viewOval.centerX(), viewOval.centerY());
        canvas.drawPath(curvedPath, mPaint);

        // 3rd
        curvedPath = new Path();
        curvedPath.moveTo(viewOval.centerX(), viewOval.centerY());
        curvedPath.addArc(viewOval, 198f, 72f);
        curvedPath.lineTo(viewOval.centerX(), viewOval.centerY());
        canvas.drawPath(curvedPath, mPaint);

        // 4th
        curvedPath = new Path();
        curvedPath.moveTo(viewOval.centerX(), viewOval.centerY());
        curvedPath.addArc(viewOval, 270f, 72f);
        curvedPath.lineTo(viewOval.centerX(), viewOval.centerY());
        canvas.drawPath(curvedPath, mPaint);

        // 5th
        curvedPath = new Path();
        curvedPath.moveTo(viewOval.centerX(), viewOval.centerY());
        curvedPath.addArc(viewOval, 342f, 72f);
        curvedPath.lineTo(viewOval.centerX(), viewOval.centerY());
        canvas.drawPath(curvedPath, mPaint);
    }

    public boolean onTouchEvent(MotionEvent event) {
        selectedIndex = getTouchedButtonIndex(new Point((int) event.getX(), (int) event.getY()));
        Logger.getAnonymousLogger().info("alden selectedIndex = " + selectedIndex);

        // The listener fires only on ACTION_DOWN, so a press is reported once even though move and
        // release events also update selectedIndex.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) listener.onSectorButtonClick(selectedIndex);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Tests sectors in index order and returns the first hit, so where rectangles overlap the
     * lower index wins; left (1) and top-left (2) share the band from 0.4 to 0.2 radius above
     * center, and a touch there reports 1.
     */
    private int getTouchedButtonIndex(Point p) {
        Point center = new Point((int) viewOval.centerX(), (int) viewOval.centerY());
        for (int i = 0; i < 5; i++) {
            if (isTouchedInsideButton(i, center, p)) return i;
        }
        return -1;
    }

    private boolean isTouchedInsideButton(int btnIndex, Point center, Point touchedPoint) {
        float radius = this.getWidth() / 2;
        float maxDiff = this.getWidth() / 2;
        // Because the distance is never negative and maxDiff equals the radius, the ring test
        // passes for any point within twice the radius of the center, so the rectangle decides;
        // e.g. width 200, center (100,100), touch (100,150): distance 50, |50 - 100| = 50 <= 100,
        // and the point lies in the bottom rectangle (50,100,150,200), giving index 0.
        double calDistance = Math.sqrt(Math.pow(touchedPoint.x - center.x, 2) + Math.pow(touchedPoint.y - center.y, 2));
        Rect touchButtonRect = touchableTouchRectList.get(btnIndex);

        // Rect.contains excludes the right and bottom edges, so a point exactly on y = center -
        // 0.2 radius falls to the right sector rather than top-right.
        if (Math.abs(calDistance - radius) <= maxDiff & touchButtonRect.contains(touchedPoint.x, touchedPoint.y)) {
            return true;
        } else {
            Logger.getAnonymousLogger().info("alden selectedIndex = " + Math.abs(calDistance - radius) + " and maxdiff = " + maxDiff);
            return false;
        }
    }

    private void initTouchableBoundingRect() {
        // Returns once built, so the geometry reflects the size at the first draw and is not
        // rebuilt if the view is later resized.
        if (viewOval != null && touchableTouchRectList != null) {
            return;
        }

        float width = this.getWidth();
        float height = this.getHeight();
        viewOval = new RectF(0, 0, width, height);
        float radius = this.getWidth() / 2;
        touchableTouchRectList = new ArrayList<>();
        Point center = new Point((int) viewOval.centerX(), (int) viewOval.centerY());
        //item1 (bottom)
        Rect itemRect = new Rect((int) (center.x - (0.5 * radius)), center.y, (int) (center.x + (0.5 * radius)), (center.y * 2));
        touchableTouchRectList.add(itemRect);
        //item2 (left)
        itemRect = new Rect((int) (center.x - radius), (int) (center.y - (0.4 * radius)), (int) (center.x - (0.2 * radius)), (int) (center.y + (0.8 * radius)));
        touchableTouchRectList.add(itemRect);
        //item3 (left-top)
        itemRect = new Rect((int) (center.x - radius), (int) (center.y - radius), center.x, (int) (center.y - (0.2 * radius)));
        touchableTouchRectList.add(itemRect);

        //item4 (top-right)
        itemRect = new Rect(center.x, (int) (center.y - radius), (int) (center.x + radius), (int) (center.y - (0.2 * radius)));
        touchableTouchRectList.add(itemRect);

        //item5 (right)
        itemRect = new Rect(center.x, (int) (center.y - (0.2 * radius)), (int) (center.x + radius), (int) (center.y + (0.8 * radius)));
        touchableTouchRectList.add(itemRect);
    }

    public void setOnClickListener(SectorButtonListener listener) {
        this.listener = listener;
    }

    public interface SectorButtonListener {
        void onSectorButtonClick(int sectorIndex);
    }
}
