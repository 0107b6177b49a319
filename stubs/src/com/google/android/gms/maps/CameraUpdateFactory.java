package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Stand-in for the maps camera update factory. */
public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return current -> position;
    }

    /** Centres on the target at the zoom. */
    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return current -> new CameraPosition(target, zoom, current.tilt, current.bearing);
    }

    /** Centres on the target, keeping the zoom. */
    public static CameraUpdate newLatLng(final LatLng target) {
        return current -> new CameraPosition(target, current.zoom, current.tilt, current.bearing);
    }
}
