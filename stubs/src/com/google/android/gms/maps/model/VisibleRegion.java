/*
 * Unlike the SDK class, no corner points, only bounds.
 */
package com.google.android.gms.maps.model;

/** Stand-in for the maps model's visible region: the bounds the camera shows. */
public class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds bounds) {
        latLngBounds = bounds;
    }
}
