// Stand-in for Google Play services' Polyline: its vertices.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline extends Path {
    public Polyline(List<Polyline> owner, PolylineOptions options) {
        super(owner, options);
    }
}
