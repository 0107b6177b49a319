package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for the maps projection: the Web Mercator box that a camera shows over a view of the
 * given size, in density-independent pixels (256 of them span the world at zoom 0).
 */
public class Projection {

    private final CameraPosition camera;
    private final double widthDp;
    private final double heightDp;

    Projection(CameraPosition camera, double widthDp, double heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** The visible region. */
    public VisibleRegion getVisibleRegion() {
        // Tilt and bearing are ignored, so the region is always an upright box; a tilted or
        // rotated real map's region is a quadrilateral.
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        LatLng southwest = new LatLng(latitude((y + heightDp / 2) / world), longitude((x - widthDp / 2) / world));
        LatLng northeast = new LatLng(latitude((y - heightDp / 2) / world), longitude((x + widthDp / 2) / world));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static double longitude(double fraction) {
        return fraction * 360 - 180;
    }

    private static double latitude(double fraction) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * fraction))));
    }
}
