// Part of the stand-in for Google Play services' map: what PolygonOptions and PolylineOptions carry
// alike.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries only vertices and clickable, without the library's geodesic, z-index or visibility
 * options.
 */
class PathOptions<T extends PathOptions<T>> {
    private final List<LatLng> points = new ArrayList<>();
    private boolean clickable;

    @SuppressWarnings("unchecked")
    T self() {
        return (T) this;
    }

    public T add(LatLng point) {
        points.add(point);
        return self();
    }

    public T addAll(Iterable<LatLng> points) {
        for (LatLng p : points) {
            add(p);
        }
        return self();
    }

    public T clickable(boolean clickable) {
        this.clickable = clickable;
        return self();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public boolean isClickable() {
        return clickable;
    }
}
