/*
 * Shows a splash layout, fades it out and then opens HomeActivity, finishing itself. The fade
 * starts either one second after the first touch or, without a touch, after a five-second timer.
 * Both paths increment the shared countTouch and fire only when it becomes 1, so whichever comes
 * first starts the fade. The fade animation's end callback calls startApp.
 */
package com.cyvetro.parentportal2;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.cyvetro.parentportal2.entities.ConfigParams;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity
{


    private LinearLayout splash;
    private Timer timer;
    /**
     * Shared by the touch listener and the timer; only the event that raises it to 1 starts the
     * fade.
     */
    private int countTouch = 0;
    /**
     * Delay in milliseconds before the timer starts the fade with no touch.
     */
    private int TIME_OUT = 5000;
    /**
     * Delay in milliseconds between the first touch and the fade.
     */
    private static final long SPLASHTIME = 1000L;
    private Animation animFadeOut;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before the early return below, so the mode is set on every path.
        ConfigParams.initMode(this);

        // catchTheUrl returns false, so setup always continues.
        if (catchTheUrl()) return;

        animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        Animation.AnimationListener animFadeOutListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Leaving the splash is tied to the end of the fade, not to the timer or the
                // touch.
                startApp();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };
        animFadeOut.setAnimationListener(animFadeOutListener);

        setContentView(R.layout.splash_screen);

        splash = (LinearLayout) findViewById(R.id.splashMain);

        if (splash != null) {
            splash.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    countTouch = countTouch + 1;
                    if (countTouch == 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                splash.startAnimation(animFadeOut);
                            }
                        }, SPLASHTIME);
                    }
                    // Held at 10 from the eleventh touch on, so no later touch schedules another fade.
                    if (countTouch > 10) countTouch = 10;

                    // Returning false leaves the touch unconsumed, so later touches still reach
                    // this listener and keep the counter capped.
                    return false;
                }
            });
        }

        startAnimation();
    }

    private void startAnimation() {

        new StartUpTask().execute();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If a touch came first, the counter is already above 1 and the timer does
                        // nothing.
                        countTouch = countTouch + 1;
                        if (countTouch == 1) {
                            // close this activity
                            if (splash != null) splash.setVisibility(View.GONE); //finish when animationEnd
                            timer.cancel();
                            timer.purge();
                            if (splash != null) splash.startAnimation(animFadeOut);
                        }
                    }
                });
            }
        };
        // schedule the task
        timer = new Timer("SplashScreen");
        // One-shot run after TIME_OUT milliseconds, on the timer's own thread, hence runOnUiThread
        // above.
        timer.schedule(timerTask, TIME_OUT);
    }


    private boolean catchTheUrl()
    {
        return false;
    }
    public class StartUpTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            return null;
        }
    }

    public void startApp()
    {
        finish();
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP removes any activities above an existing HomeActivity so it comes to the
        // front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
