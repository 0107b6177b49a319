package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Stand-in for the maps camera update: turns the current camera position into a new one. */
public interface CameraUpdate {
    /**
     * An interface here; Play services' CameraUpdate is an opaque class.
     */
    CameraPosition apply(CameraPosition current);
}
