package com.google.android.gms.maps.model;

/** Stand-in for the maps model's icon factory (shrunk name b). */
public class b {

    /** An icon from a drawable resource. */
    public static BitmapDescriptor a(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
