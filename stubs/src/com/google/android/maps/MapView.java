// Stands in for Google Maps v1 (com.google.android.maps), which no registry serves.
// No tiles: a Web-Mercator view (256 px world at zoom 1, doubled per level) around a centre, with
// overlays drawn and tapped, child views placed at GeoPoints, drag to pan, and built-in zoom buttons
// (a ZoomControls child at the bottom, shown on touch for a while).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    static final int MAX_ZOOM = 21;

    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private final List<Overlay> overlays = new ArrayList<>();
    private final MapController controller = new MapController(this);
    private ZoomControls zoomControls;
    private boolean builtInZoomControls, dragging;
    private float lastX, lastY;

    private final Projection projection = new Projection() {
        @Override
        public GeoPoint fromPixels(int x, int y) {
            double size = worldSize();
            double wx = worldX(center) + x - getWidth() / 2.0;
            double wy = worldY(center) + y - getHeight() / 2.0;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
            return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round((wx / size * 360 - 180) * 1E6));
        }

        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null)
                out = new Point();
            out.set((int) Math.round(worldX(in) - worldX(center) + getWidth() / 2.0),
                    (int) Math.round(worldY(in) - worldY(center) + getHeight() / 2.0));
            return out;
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        // This stub accepts any Context and needs no API key. The Maps class throws when a MapView
        // is created outside a MapActivity.
        super(context, attrs);
    }

    private double worldSize() {
        return 256 * Math.pow(2, zoom - 1);
    }

    private double worldX(GeoPoint p) {
        return (p.getLongitudeE6() / 1E6 + 180) / 360 * worldSize();
    }

    private double worldY(GeoPoint p) {
        double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    void moveTo(GeoPoint newCenter, int newZoom) {
        center = newCenter;
        zoom = newZoom;
        requestLayout();
        invalidate();
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    /**
     * These span methods are package-private here, but public in the Maps class.
     */
    int getLatitudeSpan() {
        return projection.fromPixels(0, 0).getLatitudeE6() - projection.fromPixels(0, getHeight()).getLatitudeE6();
    }

    int getLongitudeSpan() {
        return projection.fromPixels(getWidth(), 0).getLongitudeE6() - projection.fromPixels(0, 0).getLongitudeE6();
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public View getZoomControls() {
        if (zoomControls == null) {
            zoomControls = new ZoomControls(getContext());
            zoomControls.setOnZoomInClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.zoomIn();
                }
            });
            zoomControls.setOnZoomOutClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.zoomOut();
                }
            });
        }
        return zoomControls;
    }

    private final Runnable hideZoomControls = new Runnable() {
        @Override
        public void run() {
            getZoomControls().setVisibility(GONE);
        }
    };

    // A drag pans the map; a touch that does not move is a tap, offered to the overlays from the top down.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Overlays get only the resulting tap here. The Maps class also passes each raw touch
        // event to its overlays' onTouchEvent.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (builtInZoomControls) {
                    if (getZoomControls().getParent() == null)
                        addView(zoomControls);
                    zoomControls.setVisibility(VISIBLE);
                    removeCallbacks(hideZoomControls);
                    postDelayed(hideZoomControls, ViewConfiguration.getZoomControlsTimeout());
                }
                dragging = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = lastX - event.getX(), dy = lastY - event.getY();
                if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
                    break;
                dragging = true;
                moveTo(projection.fromPixels(Math.round(getWidth() / 2f + dx), Math.round(getHeight() / 2f + dy)), zoom);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging)
                    break;
                GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
                for (int i = overlays.size() - 1; i >= 0; i--)
                    if (overlays.get(i).onTap(p, this))
                        break;
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point at = new Point();
        Rect frame = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == zoomControls) {
                child.layout((getWidth() - child.getMeasuredWidth()) / 2, getHeight() - child.getMeasuredHeight(),
                        (getWidth() + child.getMeasuredWidth()) / 2, getHeight());
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            projection.toPixels(lp.point, at);
            at.offset(lp.x, lp.y);
            Gravity.apply(lp.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(), new Rect(at.x, at.y, at.x, at.y), frame);
            child.layout(frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Each overlay is drawn once here, with shadow false. The Maps class draws every overlay
        // twice, first a shadow pass and then the normal one.
        for (Overlay overlay : overlays)
            overlay.draw(canvas, this, false);
        super.dispatchDraw(canvas);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public GeoPoint point;
        public int x, y, alignment;

        // The child is placed by alignment at the point's pixel, moved by (x, y) pixels.
        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}
