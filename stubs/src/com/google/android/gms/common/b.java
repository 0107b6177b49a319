package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (shrunk name b). The services are
 * always present here.
 */
public class b {

    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    /** 0 means Google Play services are available. */
    public int a(Context context) {
        return 0;
    }
}
