package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' API client (shrunk name f). Connecting reports success to
 * every connection callback at once; the device's services need no connection here.
 */
public class f {

    private final List<b> callbacks;

    private f(List<b> callbacks) {
        this.callbacks = callbacks;
    }

    /** Connects, then calls each connection callback's a(Bundle). */
    public void b() {
        for (b callback : callbacks) {
            callback.a(new Bundle());
        }
    }

    /** Disconnects. */
    public void c() {
    }

    /** Connection callbacks. */
    public interface b {
        void a(Bundle bundle);

        void a_(int cause);
    }

    /** Connection-failed listener. */
    public interface c {
        void a(com.google.android.gms.common.ConnectionResult result);
    }

    /** The client's builder. */
    public static class a {
        private final List<b> callbacks = new ArrayList<>();

        public a(Context context) {
        }

        public a a(Api api) {
            return this;
        }

        public a a(b callback) {
            callbacks.add(callback);
            return this;
        }

        public a a(c listener) {
            return this;
        }

        public f b() {
            return new f(callbacks);
        }
    }
}
