/*
 * Runs the app's network jobs against the StubServer. It covers fetching spots around a fix at
 * most once a minute, and reporting a spot from the current location or from a long click in
 * AddActivity, which geocodes it, stores it and tweets it. It also covers listing and deleting a
 * user's spots in MySpotsActivity and showing a spot in MoreInfoActivity from either link form.
 * Spots are seeded through the server's add endpoint with serverGet, and results are checked both
 * in the UI and by reading the server back. Marker snippets take the form type---info throughout.
 */
package com.jalvadex.pigspotter.co.za;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalvadex.pigspotter.com.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.util.List;

public class ServerJobsTest extends TestSupport {

    /**
     * Confirms the latest dialog, then idles so the work posted by the click runs.
     */
    private static void yes() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Appends ';' after each snippet, so count and order show in one string; two markers give
     * "a;b;".
     */
    private static String snippets(List<Marker> markers) {
        StringBuilder all = new StringBuilder();
        for (Marker marker : markers) {
            all.append(marker.getSnippet()).append(';');
        }
        return all.toString();
    }

    /** The fetch gate reads the wall clock, which the host's looper time doesn't move. */
    private static void aMinuteLater(Object activity) {
        long last = field(activity, "lastFetchTime");
        // Moving lastFetchTime back by 61000 ms puts the last fetch just over a minute ago,
        // opening the gate without any waiting.
        setField(activity, "lastFetchTime", last - 61000);
    }

    @Test
    public void spotsInViewAreFetchedAtMostOnceAMinute() throws Exception {
        // Seeds one spot about 200 m from the fix and one in another city. Only the near one is
        // loaded, so fetching is limited to an area around the fix.
        serverGet("/ps/addPSDataNew.php?uid=other&lat=-33.9230&lng=18.4250&type=2&info=Adderley+Street");
        serverGet("/ps/addPSDataNew.php?uid=other&lat=-26.2&lng=28.0&type=1&info=Far+away");
        PSActivity activity = startMap().get();
        fix(-33.9249, 18.4241);

        List<Marker> markers = field(activity, "markers");
        assertEquals("2---Adderley Street;", snippets(markers));
        assertEquals("Fixed Camera", markers.get(0).getTitle());
        assertEquals(R.drawable.camera, PSActivityTest.icon(markers.get(0)));
        // The sound pool belongs to the spotsRefresher object. The test marks the oink resource
        // loaded and then expects that it was played after new spots arrived.
        SoundPool oink = field(field(activity, "spotsRefresher"), "soundPool");
        shadowOf(oink).notifyResourceLoaded(R.raw.oink, true);
        assertTrue(shadowOf(oink).wasResourcePlayed(R.raw.oink));

        // A spot added now is not picked up by an immediate fix, because under a minute has
        // passed, so the list still holds one marker. After aMinuteLater the next fix fetches both
        // near spots.
        serverGet("/ps/addPSDataNew.php?uid=other&lat=-33.9240&lng=18.4245&type=5&info=Bree+Street");
        fix(-33.9249, 18.4241);
        assertEquals(1, markers.size());
        aMinuteLater(activity);
        fix(-33.9249, 18.4241);
        assertEquals("2---Adderley Street;5---Bree Street;", snippets(markers));

        // Binds a free port and closes it at once, leaving a port where nothing listens. The next
        // allowed fetch then fails and shows the error toast.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointAtServer(closedPort);
        aMinuteLater(activity);
        fix(-33.9249, 18.4241);
        assertEquals("Something went wrong while getting Pig Spotter data.", ShadowToast.getTextOfLatestToast());
    }

    /** The newest tweet of the app's account on the Twitter stand-in. */
    private String lastTweet() throws Exception {
        return TwitterTest.twitter(app.getString(R.string.ACCESS_TOKEN)).getHomeTimeline().get(0).getText();
    }

    @Test
    public void reportAtTheCurrentLocationSharesAndTweetsTheSpot() throws Exception {
        PSActivity activity = startMap().get();
        // A fix plus a vehicle detection at confidence 80 passes the report guards, and Roadblock
        // then asks for confirmation.
        fix(-33.9010, 18.6300);
        PSActivityTest.detect(app, DetectedActivity.IN_VEHICLE, 80);
        click(activity, "Roadblock");
        yes();

        // After sharing, the share overlay is hidden and the success toast shows. The newest
        // marker gets type 3 with the reverse-geocoded address, and the server's list for this
        // user ends with that spot.
        assertEquals(View.GONE, activity.findViewById(R.id.shareoverlay).getVisibility());
        assertEquals("The Roadblock was shared with other Pig Spotter users.", ShadowToast.getTextOfLatestToast());
        List<Marker> markers = field(activity, "markers");
        String address = "Voortrekker Road, Bellville, Cape Town, 7530, Western Cape, South Africa";
        assertEquals("3---" + address, markers.get(markers.size() - 1).getSnippet());
        String mine = serverGet("/ps/getMySpots.php?uid=" + field(activity, "userId"));
        assertTrue(mine, mine.contains(",3,\"" + address + "\"]"));
        // The spot id is the text between the last '[' and the last ",3," of the server's reply,
        // and the tweet must end with it.
        String id = mine.substring(mine.lastIndexOf("[") + 1, mine.lastIndexOf(",3,"));
        assertEquals("#Roadblock @ " + address + " - Lat=-33. #PigSpotterApp https://website.example/moreinfo.php?id="
                + id, lastTweet());

        // Type 9 comes back from the server as an error that is shown as the invalid-type toast.
        new DownloadTask(activity, 1).execute("http://server.example/ps/addPSDataNew.php?uid=x&lat=1&lng=2&type=9");
        idle();
        assertEquals("The type of the spot is not valid.", ShadowToast.getTextOfLatestToast());

        // Results that come back after the activity is gone are dropped.
        ReverseGeocodeTask lookup = new ReverseGeocodeTask(activity, -33.9010, 18.6300, 1);
        ((WeakReference<?>) field(lookup, "contextRef")).clear();
        // Both tasks run with their weak context references already cleared. Neither may show a
        // toast, so the latest toast is still the earlier invalid-type one.
        lookup.execute();
        DownloadTask share = new DownloadTask(activity, 1);
        ((WeakReference<?>) field(share, "contextRef")).clear();
        share.execute("http://server.example/ps/addPSDataNew.php?uid=x&lat=1&lng=2&type=9");
        idle();
        assertEquals("The type of the spot is not valid.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addModePlacesAndSubmitsASpotAtALongClick() throws Exception {
        // Seeds a spot near the fix, which AddActivity shows when opened with the intent that Add
        // Mode started.
        serverGet("/ps/addPSDataNew.php?uid=other&lat=-33.8890&lng=18.5100&type=1&info=N1");
        PSActivity ps = startMap().get();
        fix(-33.8894, 18.5105);
        click(ps, "Add Mode");
        Intent addIntent = shadowOf(ps).getNextStartedActivity();
        ActivityController<AddActivity> controller = Robolectric.buildActivity(AddActivity.class, addIntent).setup();
        AddActivity add = controller.get();
        assertEquals("1---N1;", snippets(field(add, "spotMarkers")));

        GoogleMap map = field(add, "map");
        GoogleMap.OnMapLongClickListener longClicks = field(map, "longClickListener");
        // A long click places a pending marker at the point. Choosing Accident and confirming
        // submits it, clears the pending marker and adds a type 5 marker with the geocoded
        // address.
        longClicks.onMapLongClick(new LatLng(-33.8900, 18.5110));
        Marker pending = field(add, "pendingMarker");
        assertEquals(-33.8900, pending.getPosition().latitude, 1e-9);
        click(add, "Accident");
        yes();
        assertNull(field(add, "pendingMarker"));
        assertEquals("The Accident was shared with other Pig Spotter users.", ShadowToast.getTextOfLatestToast());
        assertEquals("1---N1;5---N1, Century City, Cape Town, 7441, South Africa;",
                snippets(field(add, "spotMarkers")));
        String mine = serverGet("/ps/getMySpots.php?uid=" + field(ps, "userId"));
        // The tweet gives the coordinates to three decimals, so -33.8900 becomes -33.890 and
        // 18.5110 becomes 18.511, and it links to the share page form.
        String id = mine.substring(mine.lastIndexOf("[") + 1, mine.lastIndexOf(",5,"));
        assertEquals("#Accident @ N1, Century City, Cape Town, 7441, South Africa - Lat=-33.890 Lng=18.511"
                + " #PigSpotterApp https://share.example/moreinfo.php?id=" + id, lastTweet());

        // Choosing a type with no pending marker asks for a long click first.
        click(add, "Roadblock");
        assertEquals("Please set the location of the Roadblock by long clicking on the map.",
                ShadowToast.getTextOfLatestToast());
        // At zoom 13 a long click is refused with a request to zoom in, so 13 is below the zoom
        // that placing a spot needs.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-33.89, 18.51), 13));
        longClicks.onMapLongClick(new LatLng(-33.8910, 18.5120));
        assertEquals("Please zoom in before trying to set the location of a spot.", ShadowToast.getTextOfLatestToast());

        click(add, "Close");
        assertTrue(add.isFinishing());
        // Going through pause, stop and destroy stores the camera zoom, 13, under zoom in
        // Settings.
        controller.pause().stop().destroy();
        assertEquals(13f, app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getFloat("zoom", 0), 0);
    }

    @Test
    public void mySpotsListsDeletesAndRefetches() throws Exception {
        String uid = "my-spots-user";
        Intent intent = new Intent(app, MySpotsActivity.class).putExtra("uid", uid);
        // With no spots for this uid, the first start shows the empty-list toast. idle lets the
        // fetch complete.
        Robolectric.buildActivity(MySpotsActivity.class, intent).setup();
        idle();
        assertEquals("You haven't added any Spots to Pig Spotter from this device.", ShadowToast.getTextOfLatestToast());

        serverGet("/ps/addPSDataNew.php?uid=" + uid + "&lat=-26.10&lng=28.05&type=4&info=Rivonia+Road");
        serverGet("/ps/addPSDataNew.php?uid=" + uid + "&lat=-26.14&lng=28.04&type=1&info=Jan+Smuts+Avenue");
        MySpotsActivity activity = Robolectric.buildActivity(MySpotsActivity.class, intent).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.spotlist);
        // Two rows are listed, and row 0 is the type 4 spot, titled Crime Hotspot with the crime
        // drawable.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Crime Hotspot", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(R.drawable.crime,
                shadowOf(((ImageView) row.findViewById(R.id.photo)).getDrawable()).getCreatedFromResId());

        // Tapping a row and confirming deletes that spot on the server and removes it from the
        // adapter.
        shadowOf(list).performItemClick(0);
        yes();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Jan Smuts Avenue", ((SpotItem) list.getAdapter().getItem(0)).getDescription());
        assertFalse(serverGet("/ps/getMySpots.php?uid=" + uid).contains("Rivonia"));
    }

    @Test
    public void spotDetailsFromTheTweetLinkOrAnyOtherPage() throws Exception {
        // The add endpoint's reply minus its first two characters is the new spot's id.
        String id = serverGet("/ps/addPSDataNew.php?uid=other&lat=-29.8587&lng=31.0218&type=3&info=M4+Durban")
                .substring(2);
        // Both link forms must show the same details: the id, the info text, "3 - Roadblock" and
        // both coordinates in the WebView's HTML, plus a map marker for the spot.
        for (String link : new String[]{"https://website.example/moreinfo.php?id=" + id,
                "https://share.example/details?spotid=" + id}) {
            MoreInfoActivity activity = start(link);
            String page = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
            for (String shown : new String[]{"Spot ID</strong>: " + id, "M4 Durban", "3 - Roadblock", "-29.8587",
                    "31.0218"}) {
                assertTrue(page, page.contains(shown));
            }
            // The map belongs to the mapFrag fragment, and its markers list is read from the
            // GoogleMap.
            GoogleMap map = field(activity.getSupportFragmentManager().findFragmentById(R.id.mapFrag), "map");
            List<Marker> markers = field(map, "markers");
            assertEquals("3---M4 Durban", markers.get(0).getSnippet());
        }

        // An unknown id shows No data was found. A link without an id is loaded as is in webView1.
        MoreInfoActivity unknown = start("https://website.example/moreinfo.php?id=999999");
        assertTrue(shadowOf((WebView) unknown.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains("No data was found."));
        MoreInfoActivity other = start("https://website.example/");
        assertEquals("https://website.example/", shadowOf((WebView) other.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    /**
     * Opens MoreInfoActivity with a VIEW intent for the link, as a browser would, and idles so the
     * lookup completes.
     */
    private MoreInfoActivity start(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MoreInfoActivity activity = Robolectric.buildActivity(MoreInfoActivity.class, view).setup().get();
        idle();
        return activity;
    }
}
