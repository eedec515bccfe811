// Stands in for Google Maps v1 (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    GeoPoint fromPixels(int x, int y);

    Point toPixels(GeoPoint in, Point out);
}
