/*
 * Turns a view half a turn about its vertical axis over 500 ms, with an accelerate-decelerate
 * curve. The first half turns from 0 to 90 degrees, and the grid and list swap visibility at the
 * halfway point. The second half then brings the new face in from -90 degrees back to 0. The
 * angles are negated when flipping back to the grid, and the Camera that builds the matrix is
 * created in initialize.
 */
package com.cyvetro.parentportal2.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the animated view half a turn round its vertical axis about (centerX, centerY). Half-way,
 * edge on, the grid and the list swap visibility, and the second half turns the new face in.
 */
public class Flip3DAnimation extends Animation {
    private final View gridView;
    private final View listView;
    private final float centerX;
    private final float centerY;
    private final boolean toList;
    private boolean swapped;
    private Camera camera;

    public Flip3DAnimation(View gridView, View listView, float centerX, float centerY, boolean toList) {
        this.gridView = gridView;
        this.listView = listView;
        this.centerX = centerX;
        this.centerY = centerY;
        this.toList = toList;
        setDuration(500);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Worked values: 0.25 gives 45, 0.5 gives -90, 0.75 gives -45 and 1 gives 0. The view is
        // edge-on at the jump, so the swap cannot be seen.
        float degrees = interpolatedTime < 0.5f ? 180 * interpolatedTime : 180 * interpolatedTime - 180;
        if (!toList)
            degrees = -degrees;
        // swapped is set once and never reset, so the swap happens only on the first frame at or
        // past the halfway point.
        if (interpolatedTime >= 0.5f && !swapped) {
            swapped = true;
            gridView.setVisibility(toList ? View.GONE : View.VISIBLE);
            listView.setVisibility(toList ? View.VISIBLE : View.GONE);
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the center to the origin before the rotation and back after it makes the view
        // turn about (centerX, centerY) rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
