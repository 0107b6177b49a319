/*
 * Shows the details and a map for one spot, opened from a link that carries a spot id, or shows
 * any other link as an ordinary web page. For a spot link, loadSpotDetails starts a DownloadTask
 * with the encoded id. showSpotDetails takes the reply text, builds the details page, stores the
 * spot fields and requests the map. onMapReady then reads those fields to place a single marker,
 * and tapping the marker's info window opens Street View at the marker's position. Links of any
 * other form load into a second web view with JavaScript enabled, and the spot views are hidden.
 */
package com.jalvadex.pigspotter.co.za;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalvadex.common.AdBanner;
import com.jalvadex.pigspotter.com.R;

import org.json.JSONArray;

public class MoreInfoActivity extends FragmentActivity implements GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback
{
    private AdBanner adBanner;

    private LinearLayout shareOverlay;
    private WebView webView;

    /**
     * Filled in by showSpotDetails before getMapAsync is called, so they are set by the time
     * onMapReady reads them.
     */
    private LatLng spotLocation;
    private String spotTypeName = "";
    private String spotId, spotTypeCode, spotAddress;
    private int spotTypeIndex;

    /**
     * Indexed directly by the numeric spot type code. Entry 0 is the "me" icon, so codes 1 to 5
     * map to the speed, camera, block, crime and accident icons in that order.
     */
    private final int[] spotTypeIcons = new int[]{R.drawable.me, R.drawable.speed, R.drawable.camera, R.drawable.block, R.drawable.crime, R.drawable.accident};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);

        shareOverlay = (LinearLayout) findViewById(R.id.shareoverlay);

        final LinearLayout adlayout = (LinearLayout) findViewById(R.id.adsview);
        adBanner = new AdBanner(this, adlayout, "banner", false, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 4, false, "");
        adBanner.load();

        // If the intent has no data, only the banner is set up and webView stays null.
        final Uri uri = getIntent().getData();
        if (uri != null)
        {
            boolean bShowWebPage = false;
            final String strUri = uri.toString();
            // Links containing "/moreinfo.php" carry the id in "id", while others carry it in
            // "spotid". A link ending "?spotid=42", for example, gives spotId "42". A link that
            // matches neither is treated as a web page.
            if (strUri.contains("/moreinfo.php"))
            {
                spotId = uri.getQueryParameter("id");
            }
            else if (strUri.contains("?spotid="))
            {
                spotId = uri.getQueryParameter("spotid");
            }
            else
            {
                bShowWebPage = true;
            }

            webView = (WebView) findViewById(R.id.webView);
            webView.getSettings().setGeolocationEnabled(false); // Prevent web page from getting user's location
            webView.getSettings().setAppCacheEnabled(false); // Prevent web page from storing cache data
            webView.getSettings().setDatabaseEnabled(false); // Prevent web page from creating and using databases
            webView.getSettings().setDomStorageEnabled(false); // Prevent web page from using DOM storage

            // A blank page in the same dark colours fills the view while the request runs.
            if (!bShowWebPage)
            {
                // Uri contains a spot Id
                webView.loadDataWithBaseURL("same://blah", "<html><head></head><body style='background-color: #000000; color: #ffffff;'></body></html>", "text/html", "UTF-8", null);
                loadSpotDetails();
            }
            else
            {
                // Not a Spot Uri, so go to a web page
                final ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
                // Hides the spot layout and shows the scroll view that holds webView1. JavaScript
                // is enabled only on this second view.
                final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
                scrollView.setVisibility(View.GONE);
                scrollView1.setVisibility(View.VISIBLE);
                final WebView wb = (WebView) findViewById(R.id.webView1);
                wb.setVerticalScrollBarEnabled(true);
                wb.getSettings().setJavaScriptEnabled(true);
                wb.loadUrl(strUri);
                shareOverlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Method to get Spot details for the specified Spot Id.
     */
    private void loadSpotDetails()
    {
        // A missing or empty id shows "No data was found." without contacting the server.
        // shareOverlay is hidden on this path as well as at the end of showSpotDetails.
        if (spotId == null || spotId.length() == 0)
        {
            shareOverlay.setVisibility(View.GONE);
            webView.loadDataWithBaseURL("same://blah",
                    "<html><head></head>" +
                            "<body style='background-color: #000000; color: #ffffff;'>" +
                            "<div style='width: 100%; text-align: center; margin-top: 50px;'>" +
                            "No data was found." +
                            "</div></body></html>",
                    "text/html", "UTF-8", null);
            return;
        }

        // Uri.encode escapes characters such as & and spaces in the id, so the id stays a single
        // query value.
        final String url = "http://appserver.example/ps/getPSDetails.php?spotid=" + Uri.encode(spotId);
        DownloadTask downLoadThread = new DownloadTask(this, 7);
        downLoadThread.execute(url);
    }

    /**
     * Method to show the user's Spot details
     */
    public void showSpotDetails(String res)
    {
        // A valid reply is "OK" followed by a JSON array of id, latitude, longitude, type code and
        // address. For example, OK["12","1.5","2.5","1","Main Rd"] gives a Speed Trap at 1.5, 2.5.
        // An id of "none" means the spot does not exist.
        boolean boolFound = true;
        StringBuilder sb = new StringBuilder();
        // Any reply that does not start with "OK" gets the generic error page.
        if (res.startsWith("OK"))
        {
            res = res.substring(2);
            // Get JSON array
            JSONArray jsonDetails;
            try
            {
                jsonDetails = new JSONArray(res);
                final String spotid = jsonDetails.getString(0);
                if (spotid.equals("none"))
                {
                    sb.append("<html><head></head><body style='background-color: #000000; color: #ffffff;'>");
                    sb.append("<div style='width: 100%; text-align: center; margin-top: 50px;'>");
                    sb.append("No data was found.");
                    sb.append("</div></body></html>");
                    boolFound = false;
                }
                else
                {
                    final String latitude = jsonDetails.getString(1);
                    final String longitude = jsonDetails.getString(2);
                    spotTypeCode = jsonDetails.getString(3);
                    // parseInt runs before the switch, so a non-numeric type code throws and ends
                    // on the error page. A numeric code outside 1 to 5 leaves spotTypeName
                    // unchanged.
                    spotTypeIndex = Integer.parseInt(spotTypeCode);
                    spotAddress = jsonDetails.getString(4);

                    switch (spotTypeCode)
                    {
                        case "1":
                            spotTypeName = "Speed Trap";
                            break;
                        case "2":
                            spotTypeName = "Fixed Camera";
                            break;
                        case "3":
                            spotTypeName = "Roadblock";
                            break;
                        case "4":
                            spotTypeName = "Crime Hotspot";
                            break;
                        case "5":
                            spotTypeName = "Accident";
                            break;
                    }

                    // The details page is loaded here, inside the success branch. The "not found"
                    // and error pages are loaded once after the try, guarded by boolFound.
                    sb.append("<html><head></head><body style='background-color: #000000; color: #ffffff; font-size: 20px;'>");
                    sb.append("<div style='width: 100%; text-align: center;'><img style='width: 50px; height: 50px;' src='https://appsite.example/images/");
                    sb.append(spotTypeCode);
                    sb.append(".png' /></div>");
                    sb.append("<div style='width: 100%; text-align: center; padding-top: 10px;'><strong>Spot ID</strong>: ");
                    sb.append(spotid);
                    sb.append("</div>");
                    sb.append("<div style='width: 100%; text-align: center; padding-top: 10px;'><strong>Spot Address</strong>: ");
                    sb.append(spotAddress);
                    sb.append("</div>");
                    sb.append("<div style='width: 100%; text-align: center; padding-top: 10px;'><strong>Spot Type</strong>: ");
                    sb.append(spotTypeCode);
                    sb.append(" - ");
                    sb.append(spotTypeName);
                    sb.append("</div>");
                    sb.append("<div style='width: 100%; text-align: center; padding-top: 10px;'><strong>Spot Latitude</strong>: ");
                    sb.append(latitude);
                    sb.append("</div>");
                    sb.append("<div style='width: 100%; text-align: center; padding-top: 10px;'><strong>Spot Longitude</strong>: ");
                    sb.append(longitude);
                    sb.append("</div>");
                    sb.append("</body></html>");
                    webView.loadDataWithBaseURL("same://blah", sb.toString(), "text/html", "UTF-8", null);

                    // If a coordinate fails to parse, the catch runs after the details page was
                    // already loaded, and the error page then replaces it.
                    spotLocation = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                    final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFrag);
                    // The map is only requested for a spot that was found, so onMapReady never
                    // runs after a failure page.
                    mapFragment.getMapAsync(this);
                }
            }
            catch (Exception e)
            {
                // Clears any partly built page so that only the error text is loaded.
                sb.setLength(0);
                sb.append("<html><head></head><body style='background-color: #000000; color: #ffffff;'><div style='width: 100%; text-align: center; margin-top: 50px;'>Something went wrong reading data from the Pig Spotter server.</div></body></html>");
                boolFound = false;
            }
        }
        else
        {
            sb.append("<html><head></head><body style='background-color: #000000; color: #ffffff;'>");
            sb.append("<div style='width: 100%; text-align: center; margin-top: 50px;'>");
            sb.append("Something went wrong reading data from the Pig Spotter server.");
            sb.append("</div></body></html>");
            boolFound = false;
        }

        if (!boolFound)
        {
            webView.loadDataWithBaseURL("same://blah", sb.toString(), "text/html", "UTF-8", null);
        }

        shareOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // MarkerInfoAdapter draws the info window, and this activity handles taps on it through
        // onInfoWindowClick.
        googleMap.setInfoWindowAdapter(new MarkerInfoAdapter(this)); // Use custom marker window adapter
        googleMap.setOnInfoWindowClickListener(this);

        // The snippet joins the type code and address with "---", for example "1---Main Rd". An
        // anchor of 0.5, 0.5 centres the icon on the spot.
        final MarkerOptions markerOptions = new MarkerOptions().position(spotLocation).title(spotTypeName).icon(BitmapDescriptorFactory.fromResource(spotTypeIcons[spotTypeIndex])).anchor(0.5f, 0.5f).snippet(spotTypeCode + "---" + spotAddress);
        googleMap.addMarker(markerOptions);

        // Moves the camera without animation to zoom 14, centred on the spot.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder().zoom(14.0f).target(spotLocation).build()));
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        final String streetLat = Double.toString(marker.getPosition().latitude);
        final String streetLong = Double.toString(marker.getPosition().longitude);

        // Built from the marker's own position. A marker at 1.5, 2.5 gives cbll=1.5,2.5.
        final String googleStreetViewUri = "google.streetview:cbll=" + streetLat + "," + streetLong + "&cbp=1,0,,0,3&mz=21";
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleStreetViewUri));

        // If Google Street View is not installed, tell the user
        try
        {
            startActivity(intent);
        }
        catch (Exception ignored)
        {
            Toast.makeText(MoreInfoActivity.this, "Please install Google Street View on your device.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy()
    {
        adBanner.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        adBanner.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        adBanner.resume();
    }
}
