// Stands in for Google Maps v1 (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<>();
    private Item focus;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++)
            items.add(createItem(i));
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    public void setFocus(Item item) {
        focus = item;
    }

    protected boolean onTap(int index) {
        return false;
    }

    // A tap lands on an item when it falls inside the item's marker bounds (relative to its point); the topmost item wins.
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(p, null);
        Point at = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(items.get(i).getPoint(), at);
            if (marker(i, 0).getBounds().contains(tap.x - at.x, tap.y - at.y))
                return onTap(i);
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow flag is ignored here, and each marker is drawn once. The Maps class draws a
        // skewed shadow marker when shadow is true.
        Point at = new Point();
        for (int i = 0; i < items.size(); i++) {
            mapView.getProjection().toPixels(items.get(i).getPoint(), at);
            canvas.save();
            canvas.translate(at.x, at.y);
            marker(i, items.get(i) == focus ? OverlayItem.ITEM_STATE_FOCUSED_MASK : 0).draw(canvas);
            canvas.restore();
        }
    }

    private Drawable marker(int i, int state) {
        Drawable marker = items.get(i).getMarker(state);
        return marker != null ? marker : defaultMarker;
    }
}
