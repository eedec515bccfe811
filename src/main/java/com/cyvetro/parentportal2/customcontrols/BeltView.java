package com.cyvetro.parentportal2.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvetro.parentportal2.entities.Belt;

/**
 * Draws a belt: a band in the belt's colour with a stripe in its stripe colour at the top
 * (position 0) or through the middle (position 1). Colours are "#RRGGBB" text; none draws nothing.
 */
public class BeltView extends View {
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Belt belt;

    public BeltView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBelt(Belt belt) {
        this.belt = belt;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (belt == null)
            return;
        int w = getWidth(), h = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(parse(belt.getColor()));
        canvas.drawRect(0, 0, w, h, mPaint);
        if (belt.getPosition() >= 0) {
            // The stripe is a quarter of the height. Position 0 puts it at the top; any other
            // non-negative position centres it from 3/8 to 5/8 of the height (h = 80 gives 30 to
            // 50). A negative position draws no stripe.
            float top = belt.getPosition() == 0 ? 0 : h * 3 / 8f;
            mPaint.setColor(parse(belt.getStripeColor()));
            canvas.drawRect(0, top, w, top + h / 4f, mPaint);
        }
        // An outline keeps a white belt visible on a light background.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
        // The -1 keeps the stroke's right and bottom edges inside the view.
        canvas.drawRect(0, 0, w - 1, h - 1, mPaint);
    }

    private static int parse(String color) {
        // Null or empty draws nothing. Any other text that is not a colour makes parseColor throw
        // IllegalArgumentException.
        return color == null || color.length() == 0 ? Color.TRANSPARENT : Color.parseColor(color);
    }
}
