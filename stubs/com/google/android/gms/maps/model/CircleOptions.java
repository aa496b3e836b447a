/*
 * Stroke width starts at 0, whereas the real default is 10.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for the map service's circle options; the radius is in metres.
 */
public class CircleOptions {
    LatLng center;
    double radius;
    float strokeWidth;
    int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }
}
