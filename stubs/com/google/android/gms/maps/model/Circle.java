package com.google.android.gms.maps.model;

/**
 * Stand-in for a circle on the stand-in map.
 */
public class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public double getRadius() {
        return options.radius;
    }
}
