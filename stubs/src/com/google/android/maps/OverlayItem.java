// Stands in for Google Maps v1 (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    /**
     * The library also defines ITEM_STATE_PRESSED_MASK (1), which this stub neither defines nor
     * sets.
     */
    public static final int ITEM_STATE_SELECTED_MASK = 2;
    public static final int ITEM_STATE_FOCUSED_MASK = 4;

    private final GeoPoint point;
    private final String title, snippet;
    private Drawable marker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }

    // Null means the overlay's default marker.
    public Drawable getMarker(int stateBitset) {
        if (marker != null)
            setState(marker, stateBitset);
        return marker;
    }

    public static void setState(Drawable drawable, int stateBitset) {
        int[] states = new int[2];
        int n = 0;
        if ((stateBitset & ITEM_STATE_SELECTED_MASK) != 0)
            states[n++] = android.R.attr.state_selected;
        if ((stateBitset & ITEM_STATE_FOCUSED_MASK) != 0)
            states[n++] = android.R.attr.state_focused;
        drawable.setState(java.util.Arrays.copyOf(states, n));
    }
}
