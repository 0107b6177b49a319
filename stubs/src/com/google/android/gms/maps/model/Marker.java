package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for the maps model's marker, kept in its map's marker list. */
public class Marker {

    private final List<Marker> mapMarkers;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private final String snippet;

    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
        // Joining the list stands in for showing on the map; real markers come from
        // GoogleMap.addMarker.
        mapMarkers.add(this);
    }

    /** Removes the marker from its map. */
    public void remove() {
        mapMarkers.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
