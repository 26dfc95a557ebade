// Part of the stand-in for Google Play services' map: the vertices of a polygon or a line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

class Path extends Overlay {
    private List<LatLng> points;
    private final boolean clickable;

    Path(List<?> owner, PathOptions<?> options) {
        super(owner);
        points = new ArrayList<>(options.getPoints());
        clickable = options.isClickable();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public boolean isClickable() {
        return clickable;
    }
}
