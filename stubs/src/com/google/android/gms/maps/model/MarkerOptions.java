package com.google.android.gms.maps.model;

/** Stand-in for the maps model's marker options. */
public class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    /** Position. */
    public MarkerOptions a(LatLng position) {
        this.position = position;
        return this;
    }

    /** Title. */
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    /** Icon. */
    public MarkerOptions a(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Anchor; the stand-in map draws nothing, so it is not kept. */
    public MarkerOptions a(float u, float v) {
        return this;
    }

    /** Snippet. */
    public MarkerOptions b(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
