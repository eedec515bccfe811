package com.cyvetro.parentportal2.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Full-screen overlay that starts hidden and slides its container in from the bottom and back
 * out again. Subclasses inflate their content, and set container, in inflateContentView.
 */
public abstract class TransitionOverlayView extends FrameLayout {
    protected LayoutInflater inflater;
    protected LinearLayout container;

    public TransitionOverlayView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        // This runs inside the superclass constructor, before subclass field initializers. Fields
        // assigned in inflateContentView must have no initializer, or the initializer would
        // overwrite them afterwards.
        inflateContentView();
        // Touches on the overlay must not reach the screen below it.
        setClickable(true);
        // The overlay starts hidden. transitionIn makes it visible before sliding.
        setVisibility(GONE);
    }

    protected abstract void inflateContentView();

    /**
     * Called once the slide-in has finished.
     */
    protected void animationInDidEnd() {
    }

    public void transitionIn() {
        setVisibility(VISIBLE);
        // Y goes from 1 to 0 of the parent's height: the container starts one full parent height
        // below and ends in place.
        slide(1, 0, true);
    }

    public void transitionOut() {
        // Visibility stays VISIBLE until the slide-out ends, so the overlay keeps catching touches
        // for those 300 ms.
        slide(0, 1, false);
    }

    private void slide(float fromY, float toY, final boolean in) {
        // X stays put. Y is a fraction of the parent's height, not the container's.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (in) {
                    animationInDidEnd();
                } else {
                    setVisibility(GONE);
                }
            }
        });
        // Only the container moves; the overlay frame stays in place. container must have been set
        // by inflateContentView.
        container.startAnimation(animation);
    }
}
