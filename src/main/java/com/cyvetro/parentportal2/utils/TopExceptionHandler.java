/*
 * Uncaught-exception handler that prints the stack trace, then relaunches SplashScreen from the
 * current activity in a new task with the back stack above it cleared. It then ends the process
 * with System.exit(0).
 */
package com.cyvetro.parentportal2.utils;

import android.app.Activity;
import android.content.Intent;

import com.cyvetro.parentportal2.SplashScreen;
import com.cyvetro.parentportal2.managers.PortalApplication;

public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

    public TopExceptionHandler(Activity app) {
        Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        if (PortalApplication.getinstance().getCurrentActivity() != null) {
            Intent intent = new Intent(PortalApplication.getinstance().getCurrentActivity(), SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PortalApplication.getinstance().getCurrentActivity().startActivity(intent);
        }
        // The exit runs even when no activity is current.
        System.exit(0);
    }
}
