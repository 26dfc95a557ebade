// Stand-in for Google Play services' CircleOptions.
package com.google.android.gms.maps.model;

/**
 * Holds only centre, radius and clickable; the library also sets colours and stroke.
 */
public class CircleOptions {
    private LatLng center;
    private double radius;
    private boolean clickable;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double metres) {
        radius = metres;
        return this;
    }

    public CircleOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public boolean isClickable() {
        return clickable;
    }
}
