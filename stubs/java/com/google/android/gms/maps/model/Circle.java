// Stand-in for Google Maps' Circle (see GoogleMap.java).
package com.google.android.gms.maps.model;

/**
 * Only the center and radius are kept; the real Circle also exposes stroke and fill.
 */
public final class Circle {
    private final LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
