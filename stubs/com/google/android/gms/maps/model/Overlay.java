// Part of the stand-in for Google Play services' map: something drawn on a GoogleMap, kept in one of
// its lists until remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.List;

class Overlay {
    private final List<?> owner;

    Overlay(List<?> owner) {
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
