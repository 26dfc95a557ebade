// Stand-in for Google Play services' PolygonOptions.
package com.google.android.gms.maps.model;

/**
 * Colours and width never reach the Polygon, unlike in the library.
 */
public class PolygonOptions extends PathOptions<PolygonOptions> {
    private int strokeColor;
    private int fillColor;
    private float strokeWidth;

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
