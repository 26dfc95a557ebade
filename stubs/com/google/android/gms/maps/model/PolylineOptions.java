// Stand-in for Google Play services' PolylineOptions.
package com.google.android.gms.maps.model;

public class PolylineOptions extends PathOptions<PolylineOptions> {
}
