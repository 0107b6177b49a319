package com.google.android.gms.maps.model;

/** Stand-in for the maps model's marker icon: a drawable resource. */
public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
