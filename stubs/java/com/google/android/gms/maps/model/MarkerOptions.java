// Stand-in for Google Maps' MarkerOptions (see GoogleMap.java).
package com.google.android.gms.maps.model;

/**
 * A null position is accepted here; the real class throws IllegalArgumentException.
 */
public final class MarkerOptions {
    LatLng position;
    String title;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
