/*
 * Keeps its own list of OverlayItems and hands them to the ItemizedOverlay base through size and
 * createItem, calling populate after every add so the base class reads them again. A marker tap
 * runs onTap, then Utils.hideAllBalloon, then changeMarker to focus the item and redraw the map,
 * then showBalloon. showBalloon builds a single balloon view the first time and reuses it for
 * every later item, pointing its click listeners at the new index each time. The balloon is a
 * child view of the map anchored to the item's GeoPoint, so it moves with the map. balloonPoint
 * records where it is open until hideBalloon clears it, and subclasses override onBalloonTap and
 * onIndicatorTap to react to taps on it.
 */
package com.cyvetro.parentportal2.customcontrols;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetro.parentportal2.utils.Utils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers on a MyMapView. Tapping a marker (unless taps are disabled) hides the other balloons on
 * the map, makes the item current and opens a balloon with its title and snippet above it, placed
 * the balloon bottom offset (by default the default marker's height) above the point. Tapping the
 * balloon calls onBalloonTap, its indicator onIndicatorTap.
 */
public class BalloonOverlay extends ItemizedOverlay<OverlayItem> {

    /**
     * Backing list for the base class; the index given to createItem, onTap and showBalloon is a
     * position in this list.
     */
    private final List<OverlayItem> overlays = new ArrayList<>();
    private final MyMapView mapView;
    /**
     * Distance in pixels from the anchor point up to the balloon's bottom edge. It is passed
     * negated as the y offset, so a 40 px marker puts the balloon 40 px above its point.
     */
    private int balloonBottomOffset;
    private boolean enableTap = true;
    /**
     * Null until the first showBalloon, and the same view is reused afterwards. textTitle,
     * textSnippet and textIndicator are its children and are null until then too.
     */
    private LinearLayout balloonView;
    private TextView textTitle, textSnippet, textIndicator;
    private GeoPoint balloonPoint;

    public BalloonOverlay(Drawable defaultMarker, MyMapView mapView) {
        super(defaultMarker);
        this.mapView = mapView;
        balloonBottomOffset = defaultMarker.getIntrinsicHeight();
    }

    public void addOverlay(OverlayItem item) {
        overlays.add(item);
        // populate makes the base class call size and createItem again; without it the new item
        // would be neither drawn nor tappable.
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return overlays.get(i);
    }

    @Override
    public int size() {
        return overlays.size();
    }

    public void setBalloonBottomOffset(int pixels) {
        balloonBottomOffset = pixels;
    }

    public void setEnableTap(boolean enableTap) {
        this.enableTap = enableTap;
    }

    public void setCurrentItem(OverlayItem item) {
        // The base class records the focus, and invalidate redraws the map so the change shows.
        setFocus(item);
        mapView.invalidate();
    }

    /**
     * The point of the open balloon, or null when none is open.
     */
    public GeoPoint getGeoPoint() {
        return balloonPoint;
    }

    @Override
    protected boolean onTap(int index) {
        // Returning false leaves the tap to the map and to other overlays.
        if (!enableTap) return false;
        // Runs before showBalloon, so whatever it hides, this item's balloon is made visible
        // afterwards.
        Utils.hideAllBalloon(mapView, getItem(index).getPoint());
        changeMarker(index);
        showBalloon(index);
        return true;
    }

    protected void changeMarker(int index) {
        setCurrentItem(getItem(index));
    }

    public void showBalloon(final int index) {
        OverlayItem item = getItem(index);
        balloonPoint = item.getPoint();
        if (balloonView == null) createBalloonView();
        textTitle.setText(item.getTitle());
        textSnippet.setText(item.getSnippet());
        // The listeners are replaced on every show because each one captures index; keeping the
        // old listener would report the item that was shown before.
        textIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIndicatorTap(index);
            }
        });
        setBalloonTouchListener(index);

        // With BOTTOM_CENTER alignment, the balloon's bottom centre sits at balloonPoint, moved up
        // by balloonBottomOffset pixels.
        MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, balloonPoint, 0, -balloonBottomOffset, MapView.LayoutParams.BOTTOM_CENTER);
        // The first show adds the view to the map; later shows only give it new layout params, so
        // the view is never added twice.
        if (balloonView.getParent() == null)
            mapView.addView(balloonView, params);
        else
            balloonView.setLayoutParams(params);
        balloonView.setVisibility(View.VISIBLE);
    }

    public void hideBalloon() {
        if (balloonView != null) balloonView.setVisibility(View.GONE);
        // Null is what getGeoPoint reports when no balloon is open.
        balloonPoint = null;
    }

    protected void setBalloonTouchListener(final int index) {
        balloonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBalloonTap(index);
            }
        });
    }

    /**
     * Hook for subclasses; the default ignores the tap and returns false.
     */
    protected boolean onBalloonTap(int index) {
        return false;
    }

    protected boolean onIndicatorTap(int index) {
        return false;
    }

    private void createBalloonView() {
        Context context = mapView.getContext();
        // 8 dp in pixels, so a display density of 2 gives 16 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);

        textTitle = new TextView(context);
        textTitle.setTextColor(Color.BLACK);
        textTitle.setTypeface(Typeface.DEFAULT_BOLD);
        textSnippet = new TextView(context);
        textSnippet.setTextColor(Color.DKGRAY);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(textTitle);
        texts.addView(textSnippet);

        textIndicator = new TextView(context);
        textIndicator.setText(">");
        textIndicator.setTextColor(Color.BLUE);
        textIndicator.setPadding(padding, 0, 0, 0);

        // A horizontal LinearLayout: the title and snippet column sits on the left, the ">"
        // indicator on the right, both centred vertically on a white background.
        balloonView = new LinearLayout(context);
        balloonView.setGravity(Gravity.CENTER_VERTICAL);
        balloonView.setBackgroundColor(Color.WHITE);
        balloonView.setPadding(padding, padding, padding, padding);
        balloonView.addView(texts);
        balloonView.addView(textIndicator);
    }
}
