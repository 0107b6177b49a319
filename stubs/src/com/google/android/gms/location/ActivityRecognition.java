package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' activity recognition. Detections come from
 * the device, which sends them to the kept PendingIntent; here the client only keeps it.
 */
public class ActivityRecognition {

    /** The API token. */
    public static final Api API = new Api();

    public static Client getClient(Context context) {
        return new Client();
    }

    public static class Client {
        static PendingIntent pendingIntent;

        /** Requests updates every interval milliseconds, sent to the PendingIntent. */
        public void requestActivityUpdates(long interval, PendingIntent intent) {
            pendingIntent = intent;
        }

        /** Removes the updates. */
        public void removeActivityUpdates(PendingIntent intent) {
            // Clears the kept intent whatever the argument; Play services removes only the given
            // intent's updates.
            pendingIntent = null;
        }
    }
}
