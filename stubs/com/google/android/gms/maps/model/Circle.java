// Stand-in for Google Play services' Circle: its centre, radius in metres and tag.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Unlike the library, radius and clickable are fixed after creation, and the tag has no getter.
 */
public class Circle extends Overlay {
    private LatLng center;
    private final double radius;
    private final boolean clickable;
    private Object tag;

    public Circle(List<Circle> owner, CircleOptions options) {
        super(owner);
        center = options.getCenter();
        radius = options.getRadius();
        clickable = options.isClickable();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
