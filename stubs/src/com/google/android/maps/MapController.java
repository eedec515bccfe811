// Stands in for Google Maps v1 (com.google.android.maps), which no registry serves.
// No animation: moves are immediate, except that animateTo with a Runnable moves, then runs it, on
// the map's UI thread, as an animation does.
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.moveTo(point, mapView.zoom);
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void animateTo(final GeoPoint point, final Runnable runnable) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                setCenter(point);
                runnable.run();
            }
        });
    }

    public int setZoom(int zoomLevel) {
        mapView.moveTo(mapView.center, Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel)));
        return mapView.zoom;
    }

    /**
     * Returns nothing here; the library's zoomIn and zoomOut return whether the zoom changed.
     */
    public void zoomIn() {
        setZoom(mapView.zoom + 1);
    }

    public void zoomOut() {
        setZoom(mapView.zoom - 1);
    }

    // Picks the closest zoom at which the view shows at least the given spans.
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int z = setZoom(MapView.MAX_ZOOM);
        while (z > 1 && (mapView.getLatitudeSpan() < latSpanE6 || mapView.getLongitudeSpan() < lonSpanE6))
            z = setZoom(z - 1);
    }
}
