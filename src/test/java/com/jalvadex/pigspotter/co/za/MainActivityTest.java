/*
 * Drives MainActivity's Accept, Reject, back and permission-result paths. Accept checks the
 * interval text, then the location providers, then the network, and reports each failure as a
 * toast while staying open. A valid interval is saved in the Interval preferences, the activity
 * finishes, and a new instance shows the saved text. Reject, a confirmed back press and a denied
 * location permission each finish it.
 */
package com.jalvadex.pigspotter.co.za;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.jalvadex.pigspotter.com.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends TestSupport {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Types the interval, taps Accept and returns the latest toast's text, which may come from an
     * earlier call if this tap showed none. The callers only check steps that each show a message.
     */
    private String acceptWith(MainActivity activity, String interval) {
        ((EditText) activity.findViewById(R.id.interval)).setText(interval);
        click(activity, "Accept");
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void acceptRefusesBadIntervalsNoLocationAndNoNetwork() {
        MainActivity activity = start();
        assertEquals("Please provide a GPS polling interval.", acceptWith(activity, ""));
        String range = "The GPS polling interval must be between 5 and 120 seconds.";
        // "0015" gets the range message although its value, 15, lies in range, so a check on the
        // text itself applies. 4 and 121 are just outside the range of 5 to 120.
        assertEquals(range, acceptWith(activity, "0015"));
        assertEquals(range, acceptWith(activity, "4"));
        assertEquals(range, acceptWith(activity, "121"));

        // With no active network, the valid interval 20 must fail on connectivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("An active Internet connection is required for Pig Spotter to work correctly.",
                acceptWith(activity, "20"));

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the network still absent and both providers off, the location message wins, so the
        // location check runs before the network check.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("Location services are disabled on your device. The Pig Spotter app requires that"
                + " location services be enabled.", acceptWith(activity, "20"));

        // None of the refused taps started an activity or finished this one.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void validIntervalIsSavedAndReadBack() {
        MainActivity activity = start();
        acceptWith(activity, "120");
        assertTrue(activity.isFinishing());
        // The raw text "120" is stored under interval, and a second fresh instance prefills the
        // field with it.
        assertEquals("120", app.getSharedPreferences("Interval", Context.MODE_PRIVATE).getString("interval", ""));
        assertEquals("120", ((EditText) start().findViewById(R.id.interval)).getText().toString());
    }

    @Test
    public void rejectBackYesAndDeniedPermissionFinish() {
        MainActivity rejected = start();
        click(rejected, "Reject");
        assertTrue(rejected.isFinishing());

        MainActivity backed = start();
        // Back opens a confirmation titled Exit Pig Spotter. Only its positive button finishes,
        // and idle runs the work the click posts.
        backed.onBackPressed();
        assertEquals("Exit Pig Spotter", latestDialogTitle());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(backed.isFinishing());

        MainActivity denied = start();
        // A denied fine-location grant finishes the activity.
        denied.onRequestPermissionsResult(1234, new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
    }
}
