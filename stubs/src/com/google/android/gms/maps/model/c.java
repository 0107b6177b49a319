package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for the maps model's marker (shrunk name c), kept in its map's marker list. */
public class c {

    private final List<c> mapMarkers;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private final String snippet;

    public c(List<c> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
        mapMarkers.add(this);
    }

    /** Removes the marker from its map. */
    public void a() {
        mapMarkers.remove(this);
    }

    /** Position. */
    public LatLng b() {
        return position;
    }

    /** Title. */
    public String c() {
        return title;
    }

    /** Snippet. */
    public String d() {
        return snippet;
    }

    /** Moves the marker. */
    public void a(LatLng position) {
        this.position = position;
    }

    /** Sets the icon. */
    public void a(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
