// Stand-in for Google Play services' Polygon: its outline, handed out closed on its first vertex.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polygon extends Path {
    public Polygon(List<Polygon> owner, PolygonOptions options) {
        super(owner, options);
    }

    /**
     * A copy of the outline; unless it already ends on its first vertex, that vertex is added at
     * the end.
     */
    @Override
    public List<LatLng> getPoints() {
        List<LatLng> outline = super.getPoints();
        if (!outline.isEmpty() && !outline.get(0).equals(outline.get(outline.size() - 1))) {
            outline.add(outline.get(0));
        }
        return outline;
    }
}
