// Stand-in for Google Play services' Marker: its position, icon and draggable flag.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Unlike the library, draggable is fixed after creation, and titles and tags are absent.
 */
public class Marker extends Overlay {
    private LatLng position;
    private final boolean draggable;
    private BitmapDescriptor icon;

    public Marker(List<Marker> owner, MarkerOptions options) {
        super(owner);
        position = options.getPosition();
        draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
