package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location request. Only the interval is used (the GPS
 * provider's minimum time between fixes); priority and fastest interval are accepted.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public LocationRequest a(int priority) {
        return this;
    }

    public LocationRequest a(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest b(long fastestInterval) {
        return this;
    }
}
