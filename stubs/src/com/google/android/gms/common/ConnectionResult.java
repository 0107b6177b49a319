package com.google.android.gms.common;

/** Stand-in for Google Play services' connection result: a type the callbacks name. */
public class ConnectionResult {

    /** Google Play services are available. */
    public static final int SUCCESS = 0;
}
