/*
 * Scrolls a studio's ticker messages horizontally across the screen in an endless loop.
 * startRunning loads the message list from cache, or fetches and caches it in the background.
 * runTicker then resets the strip and starts a timer whose task moves onto the current activity's
 * UI thread every 25 ms. Each tick scrolls 2 pixels and appends one text view until every message
 * plus one blank spacer is present; when counter reaches the accumulated marqueeLength, the timer
 * is cancelled and the cycle restarts from scroll position 0. stopRunning cancels the timer, and
 * it also runs when a tick cannot reach an activity.
 */
package com.cyvetro.parentportal2.customcontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.entities.TickerMessage;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.ServiceConsumer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

public class TextMarqueeView extends LinearLayout {
    /**
     * At one tick every 25 ms this moves the strip about 80 pixels per second.
     */
    private static final int PIXELS_TO_ROLL = 2;

    private Timer timer;
    /**
     * Shared by every text view after the first; it carries a left margin of one screen width, so
     * each message starts a full screen after the previous one.
     */
    LinearLayout.LayoutParams textViewLayoutParams;

    List<TickerMessage> tickerMessages;
    /**
     * counter holds pixels scrolled in this cycle, marqueeLength the pixels needed to scroll the
     * whole strip through, and screenWidth the display width used for margins and lengths.
     */
    int currentTickerIndex = 0;
    int counter, marqueeLength, screenWidth;

    HorizontalScrollView scrollView;

    LinearLayout scrollChildLayout;

    public TextMarqueeView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater != null) {
            // Attaches marquee_view to this layout; the scroll view and its child strip are found
            // inside it and stay null if no inflater is available.
            View inflatedView = layoutInflater.inflate(R.layout.marquee_view, this);
            scrollView = (HorizontalScrollView) inflatedView.findViewById(R.id.scrollView);
            scrollChildLayout = (LinearLayout) inflatedView.findViewById(R.id.scrollChildLayout);
        }
    }

    public TextMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater != null) {
            View inflatedView = layoutInflater.inflate(R.layout.marquee_view, this);
            scrollView = (HorizontalScrollView) inflatedView.findViewById(R.id.scrollView);
            scrollChildLayout = (LinearLayout) inflatedView.findViewById(R.id.scrollChildLayout);
        }
    }

    public TextMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View inflatedView = layoutInflater.inflate(R.layout.marquee_view, this);
            scrollView = (HorizontalScrollView) inflatedView.findViewById(R.id.scrollView);
            scrollChildLayout = (LinearLayout) inflatedView.findViewById(R.id.scrollChildLayout);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void initTickerMarquee() {
        counter = 0;
        currentTickerIndex = 0;
        marqueeLength = 0;
        // Clearing the strip together with zeroing the length keeps marqueeLength counting only
        // the views added in this cycle.
        scrollChildLayout.removeAllViews();
        initFirstTicker();
    }

    public void runTicker() {
        initTickerMarquee();
        TimerTask scrollTask = new TimerTask() {

            @Override
            public void run() {
                try {
                    // View changes must run on the UI thread, while Timer tasks run on the timer's
                    // own thread; if there is no current activity the call throws, and the catch
                    // stops the timer.
                    PortalApplication.getinstance().getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            counter += PIXELS_TO_ROLL;
                            scrollView.smoothScrollBy(PIXELS_TO_ROLL, 0);

                            // Restarts the cycle before counter can overflow int.
                            if (counter >= Integer.MAX_VALUE - 100) initTickerMarquee();

                            // One view is added per tick, so with three messages the strip holds
                            // all three after two ticks plus the initial one, and the blank spacer
                            // arrives on the third tick.
                            if (scrollChildLayout.getChildCount() < tickerMessages.size()) {
                                scrollChildLayout.addView(inflateNewTextView());
                            } else if (scrollChildLayout.getChildCount() == tickerMessages.size()) {
                                scrollChildLayout.addView(inflateEmptyTextView());
                            } else {
                                // Example: messages 300 and 500 pixels wide on a 1080-pixel screen
                                // give marqueeLength 1380 + 1580 + 1080 = 4040, reached after 2020
                                // ticks, about 50 seconds.
                                if (counter >= marqueeLength) {
                                    timer.cancel();//to stop the timer
                                    timer.purge();
                                    scrollView.scrollTo(0, 0);
                                    // runTicker clears the strip and schedules a fresh timer,
                                    // since a cancelled java.util.Timer cannot accept new tasks.
                                    runTicker();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.getAnonymousLogger().info("alden activity changed");
                    stopRunning();
                }
            }
        };

        timer = new Timer("Marquee");//create timer

        timer.schedule(scrollTask, 0, 25);
    }

    public void stopRunning() {
        if (timer != null) {
            timer.cancel();//to stop the timer
            timer.purge();
        }
    }

    private TextView inflateNewTextView() {
        //Text ticker inflate here
        TickerMessage ticker = null;
        View tickerView = View.inflate(getContext(), R.layout.loop_textview, null);
        // The text view is taken out of the inflated wrapper, which is then emptied, so the view
        // has no parent and can be added to the strip.
        TextView tv = (TextView) tickerView.findViewById(R.id.textMarquee);
        ((LinearLayout) tickerView).removeAllViews();

        // Takes the next message and advances the index, wrapping to 0 after the last; with an
        // empty list the view stays blank and only a screen width is added.
        if (tickerMessages.size() > currentTickerIndex) {
            ticker = tickerMessages.get(currentTickerIndex);
            tv.setText(ticker.getMessage());
            if (currentTickerIndex < tickerMessages.size() - 1) currentTickerIndex++;
            else currentTickerIndex = 0;
        }

        if (textViewLayoutParams != null) {
            tv.setLayoutParams(textViewLayoutParams);
        } else {
            // The first view keeps its own params object, which is mutated here to add the
            // screen-width margin and then reused for all later views.
            textViewLayoutParams = (LayoutParams) tv.getLayoutParams();
            textViewLayoutParams.setMargins(screenWidth, 0, 0, 0);
        }

        if (ticker != null) {
            Rect bounds = new Rect();
            Paint textPaint = tv.getPaint();
            textPaint.getTextBounds(ticker.getMessage(), 0, ticker.getMessage().length(), bounds);
            // Each message adds its rendered text width plus the screen-width margin in front of
            // it.
            marqueeLength += (bounds.width() + screenWidth);
        } else {
            marqueeLength += screenWidth;
        }

        return tv;
    }

    private TextView inflateEmptyTextView() {
        View tickerView = View.inflate(getContext(), R.layout.loop_textview, null);
        TextView tv = (TextView) tickerView.findViewById(R.id.textMarquee);
        ((LinearLayout) tickerView).removeAllViews();
        tv.setText("");

        if (textViewLayoutParams != null) {
            tv.setLayoutParams(textViewLayoutParams);
        } else {
            textViewLayoutParams = (LayoutParams) tv.getLayoutParams();
            textViewLayoutParams.setMargins(screenWidth, 0, 0, 0);
        }

        marqueeLength += screenWidth;
        // The spacer is invisible but still takes space, and its screen width lets the cycle run
        // until the last message has scrolled one more screen width.
        tv.setVisibility(View.INVISIBLE);

        return tv;
    }

    public void startRunning() {
        // Measured before any views are built because inflateNewTextView uses it for margins and
        // lengths.
        screenWidth = getWindowsScreenWidth();
        final String studioId = DataHelper.getStudioIdOnRef();
        tickerMessages = DataHelper.getTickerMessageListFromCache(studioId);
        // A cached list, even an empty one, starts the ticker at once; only a missing cache
        // triggers the network call.
        if (tickerMessages != null) runTicker();
        else {
            AsyncTask<Void, Void, APIResult> task = new AsyncTask<Void, Void, APIResult>() {
                @Override
                protected APIResult doInBackground(Void... params) {
                    return ServiceConsumer.getAllTickerMessage(studioId);
                }

                @Override
                protected void onPostExecute(APIResult result) {
                    // On failure it falls back to the cache once more, and if that is still
                    // missing the ticker does not start.
                    if (result.isSuccess()) {
                        tickerMessages = (List<TickerMessage>) result.getResultObject();
                        DataHelper.putTickerMessageListToCache(studioId, tickerMessages);
                        runTicker();
                    } else {
                        tickerMessages = DataHelper.getTickerMessageListFromCache(studioId);
                        if (tickerMessages != null) runTicker();
                    }
                }
            };

            task.execute();
        }
    }

    private void initFirstTicker() {
        //Text ticker inflate here
        scrollChildLayout.addView(inflateNewTextView());
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private int getWindowsScreenWidth() {
        screenWidth = 0;
        Point size = new Point();
        WindowManager wm = PortalApplication.getinstance().getCurrentActivity().getWindowManager();
        // Display.getSize exists from Honeycomb on; older versions use the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Display display = wm.getDefaultDisplay();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            Display display = wm.getDefaultDisplay();
            screenWidth = display.getWidth();
        }

        return screenWidth;
    }
}
