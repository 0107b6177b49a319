package com.google.android.gms.maps.model;

/** Stand-in for the maps model's LatLng: a latitude a and a longitude b, in degrees. */
public class LatLng {

    public final double a;
    public final double b;

    public LatLng(double latitude, double longitude) {
        a = latitude;
        b = longitude;
    }
}
