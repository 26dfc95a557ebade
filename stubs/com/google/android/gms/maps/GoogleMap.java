// Stand-in for Google Play services' GoogleMap. It keeps what is added to it, the camera, padding,
// map type, my-location flag and listeners, and turns touches on its view into the map's events:
// a screen point is a LatLng by Web Mercator, the world 256 dp wide at zoom 0 and the camera target
// at the centre of the padded area. It draws no map.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;
    /**
     * How near, in dp, a touch must come to a marker or a line to hit it.
     */
    private static final float TOUCH_DP = 24;
    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnPolylineClickListener polylineClickListener;
    private OnCircleClickListener circleClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private Marker pressed;
    private boolean dragging;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * An update with no target leaves the camera where it is.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
            // The zoom is taken as given, with no clamp to a minimum or maximum level as the real
            // map applies.
            zoom = Float.isNaN(update.zoom) ? zoom : update.zoom;
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once, so getCameraPosition shows the new position straight away, where the real
        // map animates toward it over time.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Like the real map, it refuses my-location while neither location permission is granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Marker addMarker(MarkerOptions options) {
        // A null position is accepted here, where the real map throws IllegalArgumentException at
        // once.
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons, options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        return circle;
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
        circles.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /**
     * A press on a draggable marker that then moves drags it; a press released without a drag is a
     * tap.
     */
    boolean onTouch(View v, MotionEvent event) {
        LatLng point = fromScreen(event.getX(), event.getY());
        double reach = TOUCH_DP * view.getResources().getDisplayMetrics().density * 2 * Math.PI * 6371009
                * Math.cos(Math.toRadians(point.latitude)) / worldSize();
        // Gestures never pan or zoom the camera, unlike the real map, and a press that moves
        // without dragging a marker still ends as a tap where it is released.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = nearestMarker(point, reach);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move after the press starts a drag, with no long press as the real map
                // needs.
                if (pressed != null && pressed.isDraggable()) {
                    if (!dragging && markerDragListener != null) {
                        markerDragListener.onMarkerDragStart(pressed);
                    }
                    dragging = true;
                    pressed.setPosition(point);
                    if (markerDragListener != null) {
                        markerDragListener.onMarkerDrag(pressed);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tap(point, reach);
                } else if (markerDragListener != null) {
                    markerDragListener.onMarkerDragEnd(pressed);
                }
                pressed = null;
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The topmost thing hit, in this order: a marker, a clickable circle, a clickable polygon, a
     * clickable line, else the map itself.
     */
    private void tap(LatLng point, double reach) {
        Marker marker = nearestMarker(point, reach);
        if (marker != null) {
            // The listener's returned flag is ignored, and so is a tap with no listener: the
            // camera never moves to the marker nor opens an info window, as the real map does when
            // the listener returns false or is unset.
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(marker);
            }
            return;
        }
        for (int i = circles.size() - 1; i >= 0; i--) {
            Circle c = circles.get(i);
            if (c.isClickable() && circleClickListener != null
                    && SphericalUtil.computeDistanceBetween(c.getCenter(), point) <= c.getRadius()) {
                circleClickListener.onCircleClick(c);
                return;
            }
        }
        for (int i = polygons.size() - 1; i >= 0; i--) {
            Polygon p = polygons.get(i);
            if (p.isClickable() && polygonClickListener != null && PolyUtil.containsLocation(point, p.getPoints(), true)) {
                polygonClickListener.onPolygonClick(p);
                return;
            }
        }
        for (int i = polylines.size() - 1; i >= 0; i--) {
            Polyline l = polylines.get(i);
            if (l.isClickable() && polylineClickListener != null && PolyUtil.isLocationOnPath(point, l.getPoints(), true, reach)) {
                polylineClickListener.onPolylineClick(l);
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    private Marker nearestMarker(LatLng point, double reach) {
        Marker nearest = null;
        for (Marker m : markers) {
            double d = SphericalUtil.computeDistanceBetween(m.getPosition(), point);
            if (d <= reach) {
                nearest = m;
                reach = d;
            }
        }
        return nearest;
    }

    private double worldSize() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double sin = Math.sin(Math.toRadians(target.latitude));
        double worldX = (target.longitude + 180) / 360 * size
                + x - (paddingLeft + (view.getWidth() - paddingLeft - paddingRight) / 2.0);
        double worldY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size
                + y - (paddingTop + (view.getHeight() - paddingTop - paddingBottom) / 2.0);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size)))),
                worldX / size * 360 - 180);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }
}
