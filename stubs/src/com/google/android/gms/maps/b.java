package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Stand-in for the maps camera update factory (shrunk name b). */
public class b {

    /** Moves to the given position. */
    public static CameraUpdate a(final CameraPosition position) {
        return current -> position;
    }

    /** Centres on the target at the zoom. */
    public static CameraUpdate a(final LatLng target, final float zoom) {
        return current -> new CameraPosition(target, zoom, current.c, current.d);
    }

    /** Centres on the target, keeping the zoom. */
    public static CameraUpdate a(final LatLng target) {
        return current -> new CameraPosition(target, current.b, current.c, current.d);
    }
}
