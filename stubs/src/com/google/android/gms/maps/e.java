package com.google.android.gms.maps;

/** Stand-in for the maps ready callback (shrunk name e). */
public interface e {
    void a(c map);
}
