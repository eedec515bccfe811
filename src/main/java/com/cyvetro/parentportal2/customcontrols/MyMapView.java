/*
 * onTouchEvent compares the map centre before and after the MapView handles each event. The first
 * event of a gesture that moves the centre sets moving and calls onBeginMove once, and ACTION_UP
 * or ACTION_CANCEL resets it. saveLatestMapZoom stores the zoom level through DataHelper, and
 * loadLatestMapZoom and setCenterAndZoomToDefault read it back.
 */
package com.cyvetro.parentportal2.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyvetro.parentportal2.utils.DataHelper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * A MapView with built-in zoom buttons whose zoom level is kept in the preferences through
 * DataHelper, and which tells a listener when a drag starts moving the map.
 */
public class MyMapView extends MapView {

    public interface MapMovingListener {
        void onBeginMove();
    }

    private MapMovingListener movingListener;
    /**
     * True from the first centre change until the gesture ends, so onBeginMove is called only once
     * per drag.
     */
    private boolean moving;

    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBuiltInZoomControls(true);
    }

    public void setOnMovingListener(MapMovingListener listener) {
        movingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read before the MapView handles the event, so a pan caused by this event shows up as a
        // changed centre.
        GeoPoint before = getMapCenter();
        boolean handled = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            moving = false;
        } else if (!moving && !before.equals(getMapCenter())) {
            moving = true;
            if (movingListener != null)
                movingListener.onBeginMove();
        }
        return handled;
    }

    public void setCenterAndZoomToDefault() {
        getController().setCenter(DataHelper.getCenterPoint(getContext()));
        getController().setZoom(DataHelper.getMapZoom());
    }

    public void loadLatestMapZoom() {
        getController().setZoom(DataHelper.getMapZoom());
    }

    public void saveLatestMapZoom() {
        DataHelper.setMapZoom(getZoomLevel());
    }

    public void hideZoomController() {
        // Hides the built-in zoom controls that the constructor turned on.
        getZoomControls().setVisibility(GONE);
    }
}
