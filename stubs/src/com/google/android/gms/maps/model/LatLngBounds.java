package com.google.android.gms.maps.model;

/** Stand-in for the maps model's LatLngBounds: southwest a and northeast b corners. */
public class LatLngBounds {

    public final LatLng a;
    public final LatLng b;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        a = southwest;
        b = northeast;
    }
}
