package com.google.android.gms.location;

/** Stand-in for Google Play services' location callback (shrunk name g). */
public abstract class g {
    public abstract void a(LocationResult result);
}
