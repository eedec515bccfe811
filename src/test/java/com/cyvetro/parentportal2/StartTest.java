/*
 * Robolectric tests that drive the launcher splash into Home, and Home on into the About and tips
 * screens, checking each intent a screen records. Each screen is built with
 * Robolectric.buildActivity(...).setup() from the intent the previous screen recorded through
 * shadowOf(...).getNextStartedActivity(), so screens chain without a real activity stack.
 * Time-dependent steps, such as the splash hand-over, run by moving the paused main looper's clock
 * with idleFor. describe flattens a window into lines of visible text, and StudioTest reuses it to
 * check what a screen shows.
 */
package com.cyvetro.parentportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: the launcher's splash hands over to Home, which is printed as the screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The texts and buttons that an activity's screen shows, one a line. */
    static String describe(Activity activity) {
        // The activity's simple class name is the header line; the walk then starts at the decor
        // view, so everything in the window is included.
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Depth-first walk: a view that is not VISIBLE returns at once, which drops its whole subtree.
     * Each TextView with non-empty text adds a line indented two spaces, and a Button, being a
     * TextView subclass, is wrapped in brackets, so a button labelled OK prints "  [OK]". Children
     * are visited by index, so the lines follow layout order.
     */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view instanceof Button ? "  [" : "  ").append(((TextView) view).getText()).append(view instanceof Button ? "]\n" : "\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void splashHandsOverToHomeAndHomeOpensAbout() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // A single ACTION_DOWN at (0,0) on the splash root is the only touch; nothing moves on
        // until the looper clock is advanced.
        splash.findViewById(R.id.splashMain).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Three seconds of looper time let the splash's delayed steps run, so the start of Home is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // getNextStartedActivity removes the intent it returns, so each recorded start can be
        // checked only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Home's screen description goes to standard output for inspection; nothing is asserted on
        // it.
        System.out.print(describe(home));
        home.findViewById(R.id.buttonAbout).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The About screen's app name is compared after trim(), so whitespace around the text does
        // not matter.
        assertEquals(home.getString(R.string.app_name), ((TextView) aboutScreen.findViewById(R.id.appname)).getText().toString().trim());
    }

    @Test
    public void aSplashTouchedTwelveTimesOpensHomeOnce() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        View view = splash.findViewById(R.id.splashMain);
        for (int i = 0; i < 12; i++) {
            // Eleven touches land at once, then 1.5 seconds of looper time pass before the
            // twelfth.
            if (i == 11) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the last touch during the fade
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The first read consumed Home's intent; a second read of null proves the twelve touches
        // recorded only one start.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void homeOpensTheTipsPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.buttonTips).performClick();
        MaterialArtsActivity tips = Robolectric.buildActivity(MaterialArtsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        tips.findViewById(R.id.buttonTaekwondoTips).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(tips).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        // The tips chain is Home, then the tips list, then the web page, and only the URL handed
        // to the WebView is checked, against the production tips string resource.
        assertEquals(home.getString(R.string.url_tdk_tips_production), shadowOf(webView).getLastLoadedUrl());
    }
}
