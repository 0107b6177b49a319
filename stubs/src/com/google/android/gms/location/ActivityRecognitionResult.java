package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;

/**
 * Stand-in for Google Play services' activity-recognition result, carried in an intent's extras
 * under EXTRA, where the device (or a test) puts it.
 */
public class ActivityRecognitionResult implements Serializable {

    public static final String EXTRA = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final DetectedActivity mostProbable;

    public ActivityRecognitionResult(DetectedActivity mostProbable) {
        this.mostProbable = mostProbable;
    }

    /** True if the intent carries a result. */
    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    /** The result the intent carries. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        return (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA);
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbable;
    }
}
