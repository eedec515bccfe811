/*
 * Handles link taps in a TextView like LinkMovementMethod, but turns any exception raised by a tap
 * into a toast instead of a crash.
 */
package com.cyvetro.parentportal2.entities;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetro.parentportal2.managers.PortalApplication;

public class MovementCheck extends LinkMovementMethod {
    private static MovementCheck _instance;

    /**
     * Created lazily on the first call and then shared by every caller.
     */
    public static LinkMovementMethod getInstance() {
        if(_instance == null)
            _instance = new MovementCheck();

        return _instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (Exception e) {
            // Shown on the current activity from PortalApplication. Returning true marks the event
            // as consumed.
            Toast.makeText(PortalApplication.getinstance().getCurrentActivity(), "No application can handle this request." , Toast.LENGTH_LONG).show();
            return true;
        }
    }
}
