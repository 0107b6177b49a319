package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' fused location provider. Its client hands
 * on to the platform LocationManager's GPS provider.
 */
public class LocationServices {

    /** The API token. */
    public static final Api API = new Api();

    public static Client getFusedLocationProviderClient(Context context) {
        return new Client((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    public static class Client {
        /** The platform listener that each callback's updates go to, shared by all clients. */
        private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

        private final LocationManager locationManager;

        Client(LocationManager locationManager) {
            this.locationManager = locationManager;
        }

        /**
         * Requests GPS fixes at the request's interval; each fix reaches the callback as a
         * LocationResult. Without the location permission the platform throws SecurityException.
         */
        public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Each fix arrives alone, though a Play services LocationResult can batch
                    // several.
                    callback.onLocationResult(new LocationResult(location));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            listeners.put(callback, listener);
            // GPS only, with no minimum distance, where the fused provider mixes sources; nothing
            // is returned, where Play services returns a Task.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, listener, looper);
        }

        /** Removes the callback's updates. */
        public void removeLocationUpdates(LocationCallback callback) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) {
                locationManager.removeUpdates(listener);
            }
        }
    }
}
