package com.google.android.gms.location;

import android.location.Location;

/** Stand-in for Google Play services' location listener (shrunk name h). */
public interface h {
    void a(Location location);
}
