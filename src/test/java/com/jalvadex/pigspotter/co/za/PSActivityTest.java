/*
 * Exercises PSActivity, the map screen, through Robolectric shadows of the map, location,
 * connectivity and activity recognition. Location fixes create and move a Your Location marker,
 * move the camera and enable the report buttons. Updates stop on pause and resume keeps a single
 * listener. Map type and traffic reach the map and the Settings preferences. Detections sent
 * through ActivityIntentService change the marker icon and guard reports. Provider and
 * connectivity broadcasts drive an error overlay in both PSActivity and AddActivity, and the
 * drawer, menu, back key, links and info windows are checked too. Many assertions read private
 * fields by name, so renaming those fields breaks the tests.
 */
package com.jalvadex.pigspotter.co.za;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.jalvadex.pigspotter.com.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;

public class PSActivityTest extends TestSupport {

    /**
     * Reads the marker's icon field and then that icon's resourceId, so that icons can be compared
     * against drawable resource ids.
     */
    static int icon(Marker marker) {
        return field(field(marker, "icon"), "resourceId");
    }

    @Test
    public void firstFixShowsLocationEnablesButtonsAndCameraFollows() {
        // The report buttons and the map-type spinner stay disabled until the first fix arrives.
        PSActivity activity = startMap().get();
        assertFalse(activity.findViewById(R.id.speedtrap).isEnabled());
        assertFalse(activity.findViewById(R.id.mapType).isEnabled());

        // After the first fix the marker exists with the me drawable, and the title shows Normal
        // Mode.
        fix(-33.9, 18.4);
        Marker marker = field(activity, "locationMarker");
        assertEquals("Your Location", marker.getTitle());
        assertEquals(R.drawable.me, icon(marker));
        assertEquals("Normal Mode", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        for (int id : new int[]{R.id.speedtrap, R.id.camera, R.id.roadblock, R.id.crime, R.id.accident,
                R.id.add, R.id.mapType}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        GoogleMap map = field(activity, "map");
        // The camera centres on the fix at zoom 14.
        assertEquals(-33.9, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(14f, map.getCameraPosition().zoom, 0);

        // A second fix moves the same Marker object rather than adding a new one, and the camera
        // follows it.
        fix(-33.95, 18.45);
        LatLng moved = marker.getPosition();
        assertEquals(-33.95, moved.latitude, 1e-9);
        assertEquals(18.45, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void pauseStopsLocationUpdatesAndResumeStartsThemOnce() {
        ActivityController<PSActivity> controller = startMap();
        fix(-33.9, 18.4);
        Marker marker = field(controller.get(), "locationMarker");
        // A fix sent while paused must not move the marker, so it still shows -33.9.
        controller.pause();
        fix(-33.95, 18.45);
        assertEquals(-33.9, marker.getPosition().latitude, 1e-9);

        // After resume, pause, resume the shadow LocationManager must hold exactly one listener,
        // so registrations do not pile up across repeated resumes.
        controller.resume().pause().resume();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        fix(-33.95, 18.45);
        assertEquals(-33.95, marker.getPosition().latitude, 1e-9);
    }

    @Test
    public void mapTypeAndTrafficReachTheMapAndAreSavedAndReadBack() {
        ActivityController<PSActivity> controller = startMap();
        PSActivity activity = controller.get();
        GoogleMap map = field(activity, "map");
        // Traffic starts on when no setting has been saved.
        assertTrue(field(map, "traffic"));

        Spinner spinner = activity.findViewById(R.id.mapType);
        // Spinner position 2 becomes map type 3 on the GoogleMap, the position plus one. idle lets
        // the selection listener run.
        spinner.setSelection(2);
        idle();
        assertEquals(3, (int) field(map, "mapType"));
        click(activity, "Traffic");
        assertFalse(field(map, "traffic"));

        // Pausing writes the settings. maptype holds the map type 3, not the spinner position, and
        // showtraffic holds false.
        controller.pause();
        SharedPreferences settings = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        assertEquals(3, settings.getInt("maptype", 0));
        assertFalse(settings.getBoolean("showtraffic", true));

        // A new instance reads both back: map type 3 sets the spinner to position 2, the checkbox
        // is off and the map gets type 3.
        PSActivity again = startMap().get();
        assertEquals(2, ((Spinner) again.findViewById(R.id.mapType)).getSelectedItemPosition());
        assertFalse(((CheckBox) again.findViewById(R.id.showTraffic)).isChecked());
        GoogleMap againMap = field(again, "map");
        assertEquals(3, (int) field(againMap, "mapType"));
    }

    /** The device's activity recognition, sending a detection to ActivityIntentService. */
    static void detect(Context app, int type, int confidence) {
        // Builds a result holding a single detected activity with the given type and confidence,
        // put under the extra key the service reads.
        Intent detection = new Intent(app, ActivityIntentService.class).putExtra(ActivityRecognitionResult.EXTRA,
                new ActivityRecognitionResult(new DetectedActivity(type, confidence)));
        // Calls onHandleIntent directly on this thread instead of through the service's worker.
        // idle then delivers whatever it posts to the main thread.
        Robolectric.buildIntentService(ActivityIntentService.class).create().get().onHandleIntent(detection);
        idle();
    }

    @Test
    public void motionChangesTheLocationIconAndGuardsReports() {
        PSActivity activity = startMap().get();
        fix(-33.9, 18.4);
        Marker marker = field(activity, "locationMarker");

        // In a vehicle at confidence 50 the icon becomes the car. At 49 the state drops to UNKNOWN
        // and the icon returns to me, so 50 is the lowest confidence that counts.
        detect(app, DetectedActivity.IN_VEHICLE, 50);
        assertEquals(R.drawable.car, icon(marker));
        detect(app, DetectedActivity.IN_VEHICLE, 49);
        assertEquals("UNKNOWN", field(activity, "motionState"));
        assertEquals(R.drawable.me, icon(marker));

        // Speed Trap while not in a vehicle is refused with Not in a vehicle. Fixed Camera in that
        // same state, and Crime Hotspot at confidence 90 in a vehicle, both ask the user to read
        // the help instead.
        click(activity, "Speed Trap");
        assertEquals("Not in a vehicle", latestDialogTitle());
        click(activity, "Fixed Camera");
        assertEquals("Please read the help", latestDialogTitle());
        detect(app, DetectedActivity.IN_VEHICLE, 90);
        click(activity, "Crime Hotspot");
        assertEquals("Please read the help", latestDialogTitle());
    }

    @Test
    public void errorOverlayFollowsProvidersAndNetwork() {
        // Both screens are alive together, so one broadcast must reach each. The message follows
        // the combined state: location off gives gps_error, both off gives both_error, and network
        // off gives network_error. With everything restored, the overlay is hidden.
        PSActivity ps = startMap().get();
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        NetworkInfo network = manager.getActiveNetworkInfo();

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertOverlays(ps, add, LocationManager.PROVIDERS_CHANGED_ACTION, R.string.gps_error);
        connectivity.setActiveNetworkInfo(null);
        assertOverlays(ps, add, ConnectivityManager.CONNECTIVITY_ACTION, R.string.both_error);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertOverlays(ps, add, LocationManager.PROVIDERS_CHANGED_ACTION, R.string.network_error);
        // Putting back the NetworkInfo saved at the start restores the original active network.
        connectivity.setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.GONE, ps.findViewById(R.id.erroroverlay).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.erroroverlay).getVisibility());
    }

    /**
     * Sends the broadcast and idles so the receivers run. Then checks that both activities show
     * the overlay with the expected string.
     */
    private void assertOverlays(PSActivity ps, AddActivity add, String action, int message) {
        app.sendBroadcast(new Intent(action));
        idle();
        for (android.app.Activity activity : new android.app.Activity[]{ps, add}) {
            assertEquals(View.VISIBLE, activity.findViewById(R.id.erroroverlay).getVisibility());
            assertEquals(app.getString(message),
                    ((TextView) activity.findViewById(R.id.errortext)).getText().toString());
        }
    }

    /** Runs the frames of the drawer's slide, which the host does not draw. */
    private static void settle(SlidingUpPanelLayout drawer) {
        // Runs 60 steps of 16 ms, just under a second. Each step is followed by computeScroll,
        // which moves the panel to where the looper clock says it should be.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerMenuAndBackButton() {
        PSActivity activity = startMap().get();
        fix(-33.9, 18.4);
        SlidingUpPanelLayout drawer = activity.findViewById(R.id.drawer);
        View handle = activity.findViewById(R.id.handle);
        View menu = activity.findViewById(R.id.menu);

        // Report expands the drawer and the handle turns to the down arrow. Menu then shows the
        // menu.
        click(activity, "Report");
        settle(drawer);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, drawer.getPanelState());
        assertEquals(R.drawable.down, shadowOf(handle.getBackground()).getCreatedFromResId());
        click(activity, "Menu");
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Each back press closes one layer: first the menu, then the expanded drawer, with the
        // handle back to the up arrow. Only when both are closed does back open the exit dialog.
        activity.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        activity.onBackPressed();
        settle(drawer);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, drawer.getPanelState());
        assertEquals(R.drawable.up, shadowOf(handle.getBackground()).getCreatedFromResId());
        activity.onBackPressed();
        assertEquals("Exit Pig Spotter", latestDialogTitle());
        // Menu toggles, so two taps leave it hidden.
        click(activity, "Menu");
        click(activity, "Menu");
        assertEquals(View.GONE, menu.getVisibility());

        ShadowActivity shadow = shadowOf(activity);
        click(activity, "My Spots");
        Intent spots = shadow.getNextStartedActivity();
        assertEquals(MySpotsActivity.class.getName(), spots.getComponent().getClassName());
        // My Spots passes the activity's userId as the uid extra.
        assertEquals(field(activity, "userId"), spots.getStringExtra("uid"));
        click(activity, "Twitter");
        assertEquals(TwitterActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(activity, "Help");
        // Help is started for a result with request code 10.
        assertEquals(10, shadow.getNextStartedActivityForResult().requestCode);
        click(activity, "More Apps");
        assertEquals(MoreAppsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Website starts a view intent for a URL that the manifest resolves to MoreInfoActivity
        // inside the app.
        click(activity, "Website");
        Intent website = shadow.getNextStartedActivity();
        assertEquals("https://website.example/", website.getDataString());
        assertEquals(MoreInfoActivity.class.getName(),
                app.getPackageManager().resolveActivity(website, 0).activityInfo.name);
        // Rate opens the market details page for the app's own package, and the first More Apps
        // entry opens the same page.
        click(activity, "Rate");
        assertEquals("market://details?id=com.jalvadex.pigspotter.com", shadow.getNextStartedActivity().getDataString());

        MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        ListView apps = more.findViewById(R.id.appslist);
        shadowOf(apps).performItemClick(0);
        assertEquals("market://details?id=com.jalvadex.pigspotter.com",
                shadowOf(more).getNextStartedActivity().getDataString());
    }

    @Test
    public void infoWindowShowsTheSpotAndItsClickOpensStreetView() {
        PSActivity activity = startMap().get();
        fix(-33.9, 18.4);
        GoogleMap map = field(activity, "map");
        // Adds a spot marker by hand with its snippet in type---info form. For type 3 the info
        // window shows the block drawable, the Roadblock title, and the snippet with its "3---"
        // prefix removed.
        Marker spot = map.addMarker(new MarkerOptions().position(new LatLng(-33.5, 18.5))
                .title("Roadblock").snippet("3---Main Road, Cape Town"));

        // The adapter and the click listener are read from the GoogleMap's fields, because the
        // host never displays a window or taps one.
        GoogleMap.InfoWindowAdapter adapter = field(map, "infoWindowAdapter");
        View window = adapter.getInfoWindow(spot);
        assertEquals(R.drawable.block,
                shadowOf(((ImageView) window.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals("Roadblock", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals("Main Road, Cape Town", ((TextView) window.findViewById(R.id.snippet)).getText().toString());

        GoogleMap.OnInfoWindowClickListener clicks = field(map, "infoWindowClickListener");
        // Clicking the info window opens Street View at the marker's coordinates.
        clicks.onInfoWindowClick(spot);
        Intent streetView = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, streetView.getAction());
        assertEquals("google.streetview:cbll=-33.5,18.5&cbp=1,0,,0,3&mz=21", streetView.getDataString());
    }
}
