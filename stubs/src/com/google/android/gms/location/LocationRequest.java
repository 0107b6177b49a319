package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location request. Only the interval is used (the GPS
 * provider's minimum time between fixes); priority and fastest interval are accepted.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    /**
     * Priority is ignored; Play services picks its location sources by it.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }
}
