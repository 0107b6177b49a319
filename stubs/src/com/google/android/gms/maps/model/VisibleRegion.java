package com.google.android.gms.maps.model;

/** Stand-in for the maps model's visible region; e holds the bounds the camera shows. */
public class VisibleRegion {

    public final LatLngBounds e;

    public VisibleRegion(LatLngBounds bounds) {
        e = bounds;
    }
}
