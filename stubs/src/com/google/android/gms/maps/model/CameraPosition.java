package com.google.android.gms.maps.model;

/** Stand-in for the maps model's camera position: target a, zoom b, tilt c, bearing d. */
public class CameraPosition {

    public final LatLng a;
    public final float b;
    public final float c;
    public final float d;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        a = target;
        b = zoom;
        c = tilt;
        d = bearing;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private LatLng target;
        private float zoom;
        private float bearing;

        /** Zoom. */
        public Builder a(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Target. */
        public Builder a(LatLng target) {
            this.target = target;
            return this;
        }

        /** Bearing. */
        public Builder c(float bearing) {
            this.bearing = bearing;
            return this;
        }

        /** Builds the position. */
        public CameraPosition a() {
            return new CameraPosition(target, zoom, 0, bearing);
        }
    }
}
