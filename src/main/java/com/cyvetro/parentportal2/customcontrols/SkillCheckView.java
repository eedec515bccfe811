/*
 * Draws a five-step scale: a short black tick at the left edge, five small light-gray dots along y
 * = 15, and an optional larger colored dot marking the step chosen through setHighlightIndex. The
 * first dot sits at a fixed x of 23 and the others at multiples of the check_view_first_indent
 * dimension; setting the index does not itself request a redraw.
 */
package com.cyvetro.parentportal2.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.managers.PortalApplication;

public class SkillCheckView extends View {
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    /**
     * -1 draws no highlight; 0 to 4 select a step.
     */
    int highlightIndex = -1;

    public SkillCheckView(Context context) {
        super(context);
    }

    public SkillCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SkillCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setHighlightIndex(int index) {
        this.highlightIndex = index;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(1f);
        canvas.drawLine(0, 0, 0, 35, mPaint);
        mPaint.setColor(PortalApplication.getinstance()
                .getApplicationContext().getResources()
                .getColor(R.color.light_gray));
        int curIndent = (int) getResources().getDimension(R.dimen.check_view_first_indent);

        // Dot i from 2 upward lands at i * curIndent; with curIndent 40 the dots are at x = 23,
        // 80, 120, 160 and 200.
        for (int i = 1; i <= 5; i++) {
            if (i == 1) {
                canvas.drawCircle(23, 15, 3, mPaint);
            } else canvas.drawCircle(i * curIndent, 15, 3, mPaint);
        }

        switch (highlightIndex) {
            // Step 0 is drawn right here as a white radius-6 dot over the first dot; the red
            // chosen afterwards is never used, because the drawing below needs an index above 0.
            case 0: {
                mPaint.setColor(PortalApplication.getinstance().getApplicationContext().getResources().getColor(R.color.white));
                canvas.drawCircle(23, 15, 6, mPaint);
                mPaint.setColor(PortalApplication.getinstance().getApplicationContext().getResources().getColor(R.color.red));
                break;
            }
            case 1: {
                mPaint.setColor(PortalApplication.getinstance().getApplicationContext().getResources().getColor(R.color.red));
                break;
            }
            case 2: {
                mPaint.setColor(PortalApplication.getinstance().getApplicationContext().getResources().getColor(R.color.yellow));
                break;
            }
            case 3: {
                mPaint.setColor(PortalApplication.getinstance().getApplicationContext().getResources().getColor(R.color.green));
                break;
            }
            case 4: {
                mPaint.setColor(PortalApplication.getinstance().getApplicationContext().getResources().getColor(R.color.blue));
                break;
            }
            default:
                break;
        }

        // Indices 1 to 4 map to dots 2 to 5 at (1 + index) * curIndent, so index 3 with curIndent
        // 40 draws a green dot at x = 160; an index above 4 keeps the light-gray paint from the
        // dots and draws beyond the last dot.
        if (highlightIndex > 0) {
            canvas.drawCircle((1 + highlightIndex) * curIndent, 15, 6, mPaint);
        }

    }
}
