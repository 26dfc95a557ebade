// Stand-in for Google Play services' MarkerOptions.
package com.google.android.gms.maps.model;

/**
 * Only position and draggable; no icon, title or anchor.
 */
public class MarkerOptions {
    private LatLng position;
    private boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
