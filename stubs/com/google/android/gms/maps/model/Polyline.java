// Stand-in for Google Play services' Polyline: its vertices.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {
    private List<LatLng> points;
    private final boolean clickable;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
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
