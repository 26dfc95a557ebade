// Stand-in for Google Play services' Polygon: its outline, handed out closed on its first vertex.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends Overlay {
    private List<LatLng> points;
    private final boolean clickable;

    public Polygon(List<Polygon> owner, PolygonOptions options) {
        super(owner);
        points = new ArrayList<>(options.getPoints());
        clickable = options.isClickable();
    }

    /**
     * A copy of the outline; unless it already ends on its first vertex, that vertex is added at
     * the end.
     */
    public List<LatLng> getPoints() {
        List<LatLng> outline = new ArrayList<>(points);
        if (!outline.isEmpty() && !outline.get(0).equals(outline.get(outline.size() - 1))) {
            outline.add(outline.get(0));
        }
        return outline;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public boolean isClickable() {
        return clickable;
    }
}
