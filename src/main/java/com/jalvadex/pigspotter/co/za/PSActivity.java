/*
 * Runs a map screen that follows the device's location, shows reported road spots for the visible
 * area, and lets the user report a spot where they are. onResume loads saved settings and asks for
 * the map; onMapReady stores it and connects the API client; onConnected starts location and
 * activity-recognition updates. Each location fix moves the "Your Location" marker and the camera.
 * Camera idle events start at most one region fetch per minute, and onSpotsLoaded turns the text
 * reply into markers. A report goes from reportHandler through a confirm dialog and
 * ReverseGeocodeTask, then onSpotAdded posts it and onSpotShared handles the server reply.
 * hasLocationFix, fetchPending and lastFetchTime are the shared state that guard these paths.
 */
package com.jalvadex.pigspotter.co.za;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.jalvadex.common.AdBanner;
import com.jalvadex.common.NetworkHelper;
import com.jalvadex.lib.AppUtils;
import com.jalvadex.lib.MessageHandler;
import com.jalvadex.pigspotter.com.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PSActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

	/**
	 * Update interval in milliseconds for location requests, used as both the normal and the
	 * fastest interval. It is static and onCreate overwrites it from the "pollInterval" intent
	 * extra, which defaults to 15000.
	 */
	private static long pollInterval = 15000;

	private TextView titleText;
	private TextView overlayText;
	private TextView errorText;

	// google-specific
	private GoogleMap map;
	private GoogleApiClient apiClient;
	private LocationCallback locationCallback;

	private Spinner mapTypeSpinner;
	private CheckBox trafficCheckBox;
	private ScrollView menu;
	private SlidingUpPanelLayout drawer;

	private LinearLayout errorOverlay;
	private LinearLayout shareOverlay;

	private MessageHandler messageHandler;
	private AdBanner adManager;

	// re-usable small helper methods:

	/**
	 * @param value             the actual value
	 * @param decimalPlacesDesired places after the decimal point
	 * @return a string formatted to the required number of decimal places
	 */
	private String formatCoordinate(double value, int decimalPlacesDesired) {
		// Only non-negative scales are accepted.
		if (decimalPlacesDesired < 0) {
			throw new IllegalArgumentException();
		}
		// The BigDecimal is built from the exact binary value of the double, then rounded half-up,
		// which rounds away from zero. For example, -26.20455 at 3 places gives "-26.205".
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(decimalPlacesDesired, RoundingMode.HALF_UP);
		return bd.toString();
	}

	private static String md5Hash(String message) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			// The hex string comes from an unsigned BigInteger, so leading zero nibbles are
			// dropped and the result can be shorter than 32 characters. Any exception falls
			// through to return null.
			md.update(message.getBytes(), 0, message.length());
			return new BigInteger(1, md.digest()).toString(16);
		} catch (Exception e) {
		}
		return null;
	}

	// END: re-usable small helper methods

	// START: common routines

	private void initApiClient() {
		// Builds the client only once, so later onMapReady calls reuse the same client and only
		// call connect again.
		if (apiClient == null) {
			apiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addApi(ActivityRecognition.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		}
	}

	/**
	 * Runs only after the first location fix, from onLocationChanged. Until then the spinner
	 * (disabled in onCreate) and the report and add buttons stay off, because reportHandler and
	 * openAdd read locationMarker.
	 */
	private void enableTypeButtons() {
		mapTypeSpinner.setEnabled(true);
		trafficCheckBox.setEnabled(true);

		Button button = (Button) findViewById(R.id.speedtrap);
		button.setEnabled(true);
		button.setTextColor(Color.WHITE);

		button = (Button) findViewById(R.id.camera);
		button.setEnabled(true);
		button.setTextColor(Color.WHITE);

		button = (Button) findViewById(R.id.roadblock);
		button.setEnabled(true);
		button.setTextColor(Color.WHITE);

		button = (Button) findViewById(R.id.crime);
		button.setEnabled(true);
		button.setTextColor(Color.WHITE);

		button = (Button) findViewById(R.id.accident);
		button.setEnabled(true);
		button.setTextColor(Color.WHITE);

		button = (Button) findViewById(R.id.add);
		button.setEnabled(true);
		button.setTextColor(Color.WHITE);
	}

	// END: common routines

	private String userId;

	private boolean locationServiceStarted = false;

	private float zoomLevel;

	private boolean hasLocationFix = false;
	private double spotLat;
	private double spotLng;
	/**
	 * Stays null until the first fix. Code that reads it (setMotionState, openAdd, the report
	 * confirm dialog) relies on hasLocationFix or on the buttons that only enableTypeButtons turns
	 * on.
	 */
	private Marker locationMarker; // the "Your Location" marker, set once hasLocationFix is true
	/**
	 * Set by onCameraIdle before a fetch and cleared by onSpotsLoaded, so only one region request
	 * is in flight at a time.
	 */
	private boolean fetchPending = false;

	private int mapType;
	private boolean showTraffic;
	private List<Marker> markers;
	/**
	 * Holds "1" to "5" after reportHandler. onSpotAdded parses it as an index into typeIcons, so
	 * it must match the icon order.
	 */
	private String typeCode = "";
	private String typeName = "";
	private String spotInfo = "";

	/**
	 * Time of the last completed fetch in milliseconds. It is updated whether the fetch succeeded
	 * or not, so a failed fetch also starts the 60-second wait in onCameraIdle.
	 */
	private long lastFetchTime = 0;

	/**
	 * "IN_VEHICLE" switches the location icon to the car and allows reporting. Any other value,
	 * including the starting "UNKNOWN", counts as not in a vehicle.
	 */
	private String motionState = "UNKNOWN";

	private ConnectivityReceiver connectivityReceiver;

	private final String settingsPrefName = "Settings";
	private SoundPlayer spotsRefresher;
	/**
	 * Index 0 is the user's own icon and indices 1 to 5 match the spot type codes 1 to 5 used in
	 * reportHandler and in the server rows.
	 */
	private final int[] typeIcons = new int[]{R.drawable.me, R.drawable.speed, R.drawable.camera,
			R.drawable.block, R.drawable.crime, R.drawable.accident};
	/**
	 * Static, so the values are shared by every instance. The nine indices map one-to-one, in
	 * order, to the "read..." preference keys in saveSettings and onResume.
	 */
	static boolean[] readFlags = new boolean[9];
	static String flmainTag = "";

	private Runnable fetchRunnable = new Runnable() {

		@Override
		public void run() {
			// Needs map to be set; the only caller is onCameraIdle, which runs from the map's own
			// listener. The request covers the visible region from its southwest to its northeast
			// corner.
			LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
			double lat1 = bounds.southwest.latitude;
			double lng1 = bounds.southwest.longitude;
			double lat2 = bounds.northeast.latitude;
			double lng2 = bounds.northeast.longitude;

			String url = "http://server.example/ps/getPSData.php?lat1=" + lat1 + "&lat2=" + lat2
					+ "&lng1=" + lng1 + "&lng2=" + lng2;

			DownloadTask task = new DownloadTask(PSActivity.this, 2);
			task.execute(url);
		}
	};

	/**
	 * Only swaps the icon if a marker already exists. Before the first fix the stored value is
	 * read by onLocationChanged when it creates the marker.
	 */
	public void setMotionState(String value) {
		motionState = value;
		// change the "Your Location" marker depending on motionState
		if (hasLocationFix) {
			if (motionState.equals("IN_VEHICLE")) {
				locationMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.car));
			} else {
				locationMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.me));
			}
		}
	}

	/**
	 * Hides the overlay only when both are available. Otherwise it picks one message, for example
	 * GPS off with network on shows gps_error.
	 */
	public void updateErrorOverlay(boolean GPSEnabled, boolean networkAvailable) {
		if (GPSEnabled && networkAvailable) {
			errorOverlay.setVisibility(View.GONE);
		} else {
			if (!(GPSEnabled || networkAvailable)) {
				errorText.setText(getString(R.string.both_error));
			} else if (!GPSEnabled) {
				errorText.setText(getString(R.string.gps_error));
			} else {
				errorText.setText(getString(R.string.network_error));
			}
			errorOverlay.setVisibility(View.VISIBLE);
		}
	}

	public void onSpotsLoaded(String result) {
		// The reply is expected as "OK" followed by a JSON array of rows [lat, lng, type, info].
		// For example, OK[["-26.1","28.0",1,"N1"]] yields one Speed Trap marker.
		if (result.startsWith("OK")) {
			result = result.substring(2);
			String markerInfo;
			// Old markers are removed before parsing, so even a reply that fails to parse leaves
			// the map with no spot markers.
			for (Marker marker : markers) {
				marker.remove();
			}
			markers.clear();
			JSONArray spotArray;
			try {
				spotArray = new JSONArray(result);
				// A first row whose first element is "none" means the region has no spots; the
				// markers were already cleared above. An empty array "OK[]" throws here and ends
				// in the error toast.
				markerInfo = spotArray.getJSONArray(0).getString(0);
				if (!markerInfo.equals("none")) {
					for (int i = 0; i < spotArray.length(); i++) {
						JSONArray markerArray = spotArray.getJSONArray(i);
						int type = markerArray.getInt(2);
						// Types outside 0 to 5 would overflow typeIcons and are skipped. Type 0
						// passes this check and gets the user icon with an empty title.
						if (type < 0 || type >= typeIcons.length) {
							continue;
						}
						String markerTitle = "";
						switch (type) {
							case 1:
								markerTitle = "Speed Trap";
								break;
							case 2:
								markerTitle = "Fixed Camera";
								break;
							case 3:
								markerTitle = "Roadblock";
								break;
							case 4:
								markerTitle = "Crime Hotspot";
								break;
							case 5:
								markerTitle = "Accident";
								break;
							default:
								break;
						}
						double markerLat = Float
								.parseFloat(markerArray.getString(0));
						double markerLng = Float
								.parseFloat(markerArray.getString(1));
						LatLng latLng = new LatLng(markerLat, markerLng);
						markers.add(map.addMarker(
								new MarkerOptions()
										.position(latLng)
										.title(markerTitle)
										.icon(BitmapDescriptorFactory.fromResource(typeIcons[type]))
										.anchor(0.5f, 0.5f)
										.snippet((type + "---" + markerArray.getString(3)))));
					}
					// The refresh sound plays only when at least one marker was added.
					if (markers.size() > 0) {
						spotsRefresher.load();
					}
				}
			} catch (Exception e) {
				Toast.makeText(PSActivity.this, "Something went wrong while getting Pig Spotter data.",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(PSActivity.this, "Something went wrong while getting Pig Spotter data.",
					Toast.LENGTH_LONG).show();
		}

		// Runs on every path, including errors, so fetchPending is always released and a later
		// camera idle can fetch again.
		lastFetchTime = System.currentTimeMillis();
		fetchPending = false;
	}

	public void onSpotAdded(String result) {
		// keep a copy of the result for later use
		spotInfo = result;
		LatLng latLng = new LatLng(spotLat, spotLng);
		// The marker is placed locally at the saved report position before the server has
		// confirmed the spot.
		markers.add(map.addMarker(
				new MarkerOptions()
						.position(latLng)
						.title(typeName)
						.icon(BitmapDescriptorFactory.fromResource(typeIcons[Integer.parseInt(typeCode)]))
						.anchor(0.5f, 0.5f)
						.snippet(typeCode + "---" + result)));
		try {
			// If encoding throws, the catch leaves result as it was and the raw text goes into the
			// query.
			result = URLEncoder.encode(result, "UTF-8");
		} catch (Exception e) {
		}
		String url = "http://server.example/ps/addPSDataNew.php?uid=" + userId
				+ "&lat=" + spotLat + "&lng=" + spotLng + "&type=" + typeCode
				+ "&info=" + result;
		new DownloadTask(PSActivity.this, 1).execute(url);
	}

	public void onSpotShared(String result) {
		// The "Please wait" overlay shown by the report confirm dialog is hidden whatever the
		// reply is.
		shareOverlay.setVisibility(View.GONE);
		if (result.startsWith("OK")) {
			result = result.substring(2);
			// Spaces are removed to form a hashtag, for example "Crime Hotspot" becomes
			// "#CrimeHotspot".
			String shortType = "#" + typeName.replace(" ", "");
			String tweet = shortType + " @ " + spotInfo + " - Lat=" + formatCoordinate(spotLat, 3) +
					" Lng=" + formatCoordinate(spotLng, 3);
			// The text is cut to 96 characters before the fixed hashtag and link are added, so
			// those two parts are never cut.
			if (tweet.length() > 96) {
				tweet = tweet.substring(0, 96);
			}
			TweetTask tweetTask = new TweetTask(PSActivity.this);
			// The remainder after "OK" is used as the id in the info link.
			tweetTask.execute(tweet + " " + "#PigSpotterApp" + " https://website.example/moreinfo.php?id=" + result);
			Toast.makeText(PSActivity.this, "The " + typeName
					+ " was shared with other Pig Spotter users.", Toast.LENGTH_LONG).show();
		} else {
			// "KO" replies carry a message for the user after the two-letter prefix.
			if (result.startsWith("KO")) {
				Toast.makeText(PSActivity.this, result.substring(2), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(PSActivity.this,
						"Something went wrong while trying to share the " + typeName +
								" with other Pig Spotter users.", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void saveSettings() {
		// saves current settings to SharedPreferences
		SharedPreferences settings = PSActivity.this.getSharedPreferences(settingsPrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("uid", userId);
		editor.putBoolean("showtraffic", showTraffic);
		editor.putInt("maptype", mapType);
		// map may not be ready yet
		if (map == null) {
			editor.putFloat("zoom", zoomLevel);
		} else {
			editor.putFloat("zoom", map.getCameraPosition().zoom);
		}
		editor.putBoolean("readPolling", readFlags[0]);
		editor.putBoolean("readDrawer", readFlags[1]);
		editor.putBoolean("readMenu", readFlags[2]);
		editor.putBoolean("readNormal", readFlags[3]);
		editor.putBoolean("readAdd", readFlags[4]);
		editor.putBoolean("readSpots", readFlags[5]);
		editor.putBoolean("readTwitter", readFlags[6]);
		editor.putBoolean("readStreetview", readFlags[7]);
		editor.putBoolean("readTraffic", readFlags[8]);
		// apply() writes in the background, so onPause does not wait on disk.
		editor.apply();
	}


	/**
	 * Once a flag is false the result stays false, so it returns true only when all nine flags are
	 * true.
	 */
	private boolean areAllHelpRead() { // returns true if all help elements have been viewed
		boolean returnVal = true;
		for (int i = 0; i < readFlags.length; i++) {
			if ((!returnVal) || (!readFlags[i])) {
				returnVal = false;
			} else {
				returnVal = true;
			}
		}
		return returnVal;
	}

	private void showHelpDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PSActivity.this);
		builder.setTitle("Please read the help");
		builder.setMessage("Please read ALL of the help before trying to add non-transient spots.");
		builder.setIcon(R.drawable.quest);
		final PSActivity activity = PSActivity.this;
		builder.setPositiveButton("Read Help", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int id) {
				d.dismiss();
				drawer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				menu.setVisibility(View.GONE);
				Intent helpintent = new Intent(activity, HelpActivity.class);
				// Request code 10 makes onActivityResult save the help flags the help screen may
				// have changed.
				startActivityForResult(helpintent, 10);
			}
		});
		builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int id) {
				d.dismiss();
			}
		});
		builder.show();
	}


	private void showNotInVehicleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PSActivity.this);
		builder.setTitle("Not in a vehicle");
		builder.setMessage("In Normal Mode, you can only add spots while traveling in a motor vehicle.");
		builder.setIcon(R.drawable.quest);
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int id) {
				d.dismiss();
			}
		});
		builder.show();
	}

	// START: location update handler
	@Override
	public void onLocationChanged(Location location) {
		// Both LocationListener and the fused-location callback in onConnected call this method.
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

		// is this the first update location received?
		if (!hasLocationFix) {
			// initialise locationMarker
			if (motionState.equals("IN_VEHICLE")) {
				locationMarker = map.addMarker(new MarkerOptions()
						.position(latLng)
						.title("Your Location")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.car))
						.anchor(0.5f, 0.5f)
						.snippet("0---" + "Your current location"));

			} else {
				locationMarker = map.addMarker(new MarkerOptions()
						.position(latLng)
						.title("Your Location")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.me))
						.anchor(0.5f, 0.5f)
						.snippet("0---" + "Your current location"));
			}
			// Flag that this fix has been used:
			hasLocationFix = true;
			// Now that we have a location fix, we can enable any currently disabled widgets
			titleText.setText("Normal Mode");
			// Unlocks the controls that read locationMarker.
			enableTypeButtons();
		} else {
			// update locationMarker position to current location
			locationMarker.setPosition(latLng);
		}
		// Without a bearing in the fix, the current camera bearing is kept so the map does not
		// rotate back to north.
		float bearing;
		if (location.hasBearing()) {
			bearing = location.getBearing();
		} else {
			bearing = map.getCameraPosition().bearing;
		}

		// If the current zoom is LT 14, use the saved zoom level:
		if (map.getCameraPosition().zoom < 14) {
			// hover the camera above the user's location:
			CameraPosition cameraPosition = CameraPosition.builder().zoom(zoomLevel)
					.target(latLng).bearing(bearing).build();
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		} else {
			// keep map zoom, follow the user's location with the new bearing
			CameraPosition cameraPosition = CameraPosition.builder().zoom(map.getCameraPosition().zoom)
					.bearing(bearing).target(latLng).build();
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}
	// END: location update handler


	// START: location services connection callbacks
	@Override
	public void onConnected(final Bundle bundle) {
		LocationRequest locationRequest = new LocationRequest();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Setting fastest equal to interval keeps updates from coming faster than pollInterval
		// even when other apps ask for more.
		locationRequest.setInterval(pollInterval);
		locationRequest.setFastestInterval(pollInterval);
		try {
			// onPause recreates this same PendingIntent (same service, request code 1) so
			// removeActivityUpdates matches the one registered here.
			PendingIntent pendingIntent = PendingIntent.getService(this, 1, new Intent(
					this, ActivityIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
			// Activity recognition is requested every 60000 ms and delivered to
			// ActivityIntentService, not to this activity.
			ActivityRecognition.getClient(this).requestActivityUpdates(60000, pendingIntent);
			locationCallback = new LocationCallback() {

				@Override
				public void onLocationResult(LocationResult result) {
					if (result.getLastLocation() != null) {
						PSActivity.this.onLocationChanged(result.getLastLocation());
					}
				}
			};
			// Updates are delivered on the looper of the thread that called onConnected.
			LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
			// Tells onPause that there are updates to remove.
			locationServiceStarted = true;
		} catch (SecurityException se) { // missing location permission
			// A missing location permission leaves the flag false, so onPause skips the removal
			// calls.
			locationServiceStarted = false;
			Toast.makeText(PSActivity.this, "Location permission has been denied." +
					" Pig Spotter can't work correctly without access to location services.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onCameraIdle() {
		// Three gates: more than 60 seconds since the last completed fetch, a location fix, and no
		// fetch in flight. For example, a fetch finished 30 s ago means this idle event is
		// ignored.
		if (System.currentTimeMillis() - lastFetchTime > 60000 && hasLocationFix && !fetchPending) {
			// max 1 server query per minute
			// only fetch if zoom level > 13
			// fetch only if there's a valid connection, it's a new fetch, has location fix
			if (map.getCameraPosition().zoom > 13.0f && NetworkHelper.isOnline(PSActivity.this)) {
				// Set before the request starts so idle events that arrive during the request do
				// nothing.
				fetchPending = true;
				runOnUiThread(fetchRunnable);
			}
		}
	}
	// END: location services connection callbacks

	// open Street View at the marker's position
	@Override
	public void onInfoWindowClick(Marker marker) {
		String latStr = Double.toString(marker.getPosition().latitude);
		String lngStr = Double.toString(marker.getPosition().longitude);
		// The position is passed in a street-view URI; cbp and mz set the initial view.
		Intent gmmIntentSV = new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll="
				+ latStr
				+ ","
				+ lngStr + "&cbp=1,0,,0,3&mz=21"));
		try {
			// Starting an intent that no app can handle throws, and the catch shows an install
			// hint.
			startActivity(gmmIntentSV);
		} catch (Exception e) {
			Toast.makeText(PSActivity.this, "Please install Google Street View on your device.",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Called when map is initialised and ready to use:
		map = googleMap;
		// The info window adapter is set before any marker is added, so every marker uses it.
		map.setInfoWindowAdapter(new MarkerInfoAdapter(PSActivity.this));

		// Applies the settings loaded in onResume, which runs before the map callback.
		map.setTrafficEnabled(showTraffic);
		map.setMapType(mapType);
		map.setOnInfoWindowClickListener(PSActivity.this);
		map.setOnCameraIdleListener(PSActivity.this);

		// This is needed for onItemSelected() in AdapterView.OnItemSelectedListener
		mapTypeSpinner.setOnItemSelectedListener(PSActivity.this);

		// now connect to location services
		initApiClient();
		// The client connects only once the map exists, because the location handlers started from
		// onConnected use map right away.
		apiClient.connect();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ps);

		errorOverlay = (LinearLayout) findViewById(R.id.erroroverlay);
		errorText = (TextView) findViewById(R.id.errortext);

		String appPkg = getPackageName();
		// Any ".debug" package suffix is removed so debug and release builds use the same message
		// action.
		String messageAction = appPkg.replace(".debug", "") + ".Google";
		messageHandler = new MessageHandler(PSActivity.this, messageAction,
				"PigSpotterMessageHandler", 6);

		pollInterval = getIntent()
				.getLongExtra("pollInterval", 15000);

		spotsRefresher = new SoundPlayer(this);

		// The layout tag on the main frame is read once and passed to AdBanner, and it is also
		// kept in the static flmainTag.
		flmainTag = ((FrameLayout) findViewById(R.id.flmain)).getTag().toString();
		LinearLayout adsHolder = (LinearLayout) findViewById(R.id.adsview);
		adManager = new AdBanner(PSActivity.this, adsHolder, flmainTag, false,
				true, false, "Google", getString(R.string.adid),
				getString(R.string.mopubbanner), 4, false, "");
		adManager.load();

		final Button handleButton = (Button) findViewById(R.id.handle);

		drawer = (SlidingUpPanelLayout) findViewById(R.id.drawer);
		menu = (ScrollView) findViewById(R.id.menu);
		shareOverlay = (LinearLayout) findViewById(R.id.shareoverlay);
		overlayText = (TextView) findViewById(R.id.overlaytext);
		titleText = (TextView) findViewById(R.id.title);
		trafficCheckBox = (CheckBox) findViewById(R.id.showTraffic);
		mapTypeSpinner = (Spinner) findViewById(R.id.mapType);

		// Disable mapTypeSpinner until we have a location fix
		mapTypeSpinner.setEnabled(false);

		// start with empty marker collection
		markers = new ArrayList<>();

		drawer.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
								  SlidingUpPanelLayout.PanelState newState) {
				// The handle shows a down arrow when the panel is open and an up arrow when it is
				// closed; other panel states leave it unchanged.
				if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
					handleButton
							.setBackgroundResource(R.drawable.down);
				} else if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
					handleButton
							.setBackgroundResource(R.drawable.up);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10 is the request code used by both help entry points.
		if (requestCode == 10) {
			// Help activity finished - save the latest readFlags
			saveSettings();
		}
	}

	@Override
	public void onBackPressed() {
		// Each press closes one layer, first the menu, then the expanded drawer, and only then
		// asks before exiting.
		if (menu.getVisibility() == View.VISIBLE) {
			// first press of "Back" = user wants to dismiss menu (if visible):
			menu.setVisibility(View.GONE);
		} else if (drawer.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			// second press of "Back" = user wants to dismiss expanded slide-up
			drawer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else {
			// third press of "Back" = user wants to exit the app:
			AlertDialog.Builder builder = new AlertDialog.Builder(PSActivity.this);
			builder.setTitle("Exit Pig Spotter");
			builder.setMessage("Are you sure that you want to exit Pig Spotter?");
			builder.setIcon(R.drawable.quest);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface d, int id) {
					d.dismiss();
					finish();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface d, int id) {
					d.dismiss();
				}
			});
			builder.show();
		}
	}

	@Override
	public void onDestroy() {
		adManager.destroy();
		spotsRefresher.release();
		// The ad banner and the sound player are released before the base class is destroyed.
		super.onDestroy(); // call this LAST!!!
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		// Spinner positions are zero-based, while GoogleMap map types start at 1 (normal), so
		// position 0 gives type 1. onResume does the reverse with mapType - 1.
		mapType = position + 1;
		// The listener is attached only in onMapReady, so map is set whenever this runs.
		map.setMapType(mapType);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onPause() {
		// The handler is stopped here, first among the pause steps.
		messageHandler.stop();
		if (locationServiceStarted) {
			// location updates were requested when location services connected
			try {
				PendingIntent pendingIntent = PendingIntent.getService(this, 1, new Intent(
						this, ActivityIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
				// Activity updates go first, then location updates, then the client disconnects;
				// any failure is ignored so that settings are still saved.
				ActivityRecognition.getClient(this).removeActivityUpdates(pendingIntent);
				LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
				apiClient.disconnect();
			} catch (Exception e) {
			}
		}
		// Settings are saved on every pause, so the map type, traffic, zoom and help flags survive
		// a restart.
		saveSettings();

		super.onPause();
		adManager.pause();
		// Pairs with the registerReceiver in onResume, which makes a new receiver each time.
		unregisterReceiver(connectivityReceiver);

	}

	@Override
	protected void onResume() {
		super.onResume();
		adManager.resume();

		// The receiver listens for location provider changes, connectivity changes and the custom
		// activity-changed broadcast.
		connectivityReceiver = new ConnectivityReceiver(PSActivity.this, 1);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("com.jalvadex.pigspotter.co.za.ACTIVITY_CHANGED");
		registerReceiver(connectivityReceiver, intentFilter);

		// Read Settings:
		SharedPreferences settings =
				getSharedPreferences(settingsPrefName, Context.MODE_PRIVATE);
		userId = settings.getString("uid", "");
		showTraffic = settings.getBoolean("showtraffic", true); // show traffic by default
		mapType = settings.getInt("maptype", 1);
		// The saved zoom defaults to 14 and is raised to at least 14 below, so onLocationChanged
		// never zooms the camera to less than 14.
		zoomLevel = settings.getFloat("zoom", 14);
		// help flags:
		readFlags[0] = settings.getBoolean("readPolling", false);
		readFlags[1] = settings.getBoolean("readDrawer", false);
		readFlags[2] = settings.getBoolean("readMenu", false);
		readFlags[3] = settings.getBoolean("readNormal", false);
		readFlags[4] = settings.getBoolean("readAdd", false);
		readFlags[5] = settings.getBoolean("readSpots", false);
		readFlags[6] = settings.getBoolean("readTwitter", false);
		readFlags[7] = settings.getBoolean("readStreetview", false);
		readFlags[8] = settings.getBoolean("readTraffic", false);

		if (zoomLevel < 14) {
			zoomLevel = 14;
		}

		// Reflect the current values at GUI level as well:
		trafficCheckBox.setChecked(showTraffic);
		// Reverses onItemSelected. A saved mapType of 1 selects spinner position 0.
		mapTypeSpinner.setSelection(mapType - 1);

		// Try to get a UID if none was saved yet:
		if (userId.length() == 0) {
			userId = Settings.Secure.getString(PSActivity.this.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (userId == null) {
				userId = md5Hash(Long.toString(System.currentTimeMillis()));
			} else {
				if (userId.length() == 0) {
					userId = md5Hash(Long.toString(System.currentTimeMillis()));
				}
			}
		}
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFrag);
		// Asked on every resume, so onMapReady runs again and reconnects the API client that
		// onPause disconnected.
		mapFragment.getMapAsync(PSActivity.this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The drawer collapses whenever focus changes, whether it is gained or lost.
		drawer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
	}

	public void openAdd(View view) {
		drawer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		menu.setVisibility(View.GONE);
		Intent addIntent = new Intent(PSActivity.this, AddActivity.class);
		addIntent.putExtra("uid", userId);
		// Reads locationMarker, which is set only after the first fix that also enables the add
		// button.
		addIntent.putExtra("zoom", map.getCameraPosition().zoom);
		addIntent.putExtra("lat", locationMarker.getPosition().latitude);
		addIntent.putExtra("lng", locationMarker.getPosition().longitude);
		startActivity(addIntent);
	}

	public void openHelp(View view) {
		drawer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		menu.setVisibility(View.GONE);
		Intent helpIntent = new Intent(PSActivity.this, HelpActivity.class);
		// Uses the same request code 10 as showHelpDialog, so the help flags are saved on return.
		startActivityForResult(helpIntent, 10);
	}

	public void openMore(View view) {
		drawer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		menu.setVisibility(View.GONE);
		startActivity(new Intent(PSActivity.this, MoreAppsActivity.class));
	}

	public void openSpots(View view) {
		drawer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		menu.setVisibility(View.GONE);
		Intent addIntent = new Intent(PSActivity.this, MySpotsActivity.class);
		addIntent.putExtra("uid", userId);
		startActivity(addIntent);
	}

	public void openTwitter(View view) {
		drawer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		menu.setVisibility(View.GONE);
		startActivity(new Intent(PSActivity.this, TwitterActivity.class));
	}

	public void openWebsite(View view) {
		Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://website.example/"));
		startActivity(websiteIntent);
	}

	public void reportHandler(View view) {
		// Do not proceed unless the user has read all of the help
		boolean reportContinue = true;
		switch (view.getId()) {
			case R.id.speedtrap:
				typeName = "Speed Trap";
				typeCode = "1";
				break;
			case R.id.camera:
				reportContinue = areAllHelpRead();
				typeName = "Fixed Camera";
				typeCode = "2";
				break;
			case R.id.roadblock:
				typeName = "Roadblock";
				typeCode = "3";
				break;
			case R.id.crime:
				reportContinue = areAllHelpRead();
				typeName = "Crime Hotspot";
				typeCode = "4";
				break;
			case R.id.accident:
				typeName = "Accident";
				typeCode = "5";
				break;
			default:
				reportContinue = false;
				break;
		}
		if (reportContinue) {
			if (motionState.equals("IN_VEHICLE")) {
				drawer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				// Copied into a final local so the dialog listener shows the type chosen at the
				// time of this press.
				final String sTypeName = typeName;
				AlertDialog.Builder builder = new AlertDialog.Builder(PSActivity.this);
				builder.setTitle("Are you sure?");
				builder.setMessage("Are you sure that you want to share the " + typeName +
						" at your current location?\n" + "PLEASE DO NOT SHARE RUBBISH!");
				builder.setIcon(R.drawable.quest);
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface d, int id) {
								overlayText.setText("Please wait...\nSharing " + sTypeName);
								shareOverlay.setVisibility(View.VISIBLE);
								// The report position is taken when the user confirms, not when
								// the button was pressed. It is kept in spotLat and spotLng for
								// onSpotAdded and onSpotShared.
								spotLat = locationMarker.getPosition().latitude;
								spotLng = locationMarker.getPosition().longitude;
								new ReverseGeocodeTask(PSActivity.this, spotLat, spotLng, 1).execute();
							}
						});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return; // do nothing
					}
				});
				builder.show();
			} else { // Not in a vehicle
				if (!reportContinue) { // This code runs if the user has not read all of the help
					showHelpDialog();
				} else { // This code runs if the user is not in a vehicle
					showNotInVehicleDialog();
				}
			}
		} else {
			showHelpDialog();
		}
	}

	public void showMenu(View view) {
		if (menu.getVisibility() == View.GONE) {
			menu.setVisibility(View.VISIBLE);
		} else {
			menu.setVisibility(View.GONE);
		}
	}

	public void showRate(View view) {
		String flmarketTag = "Google";
		if ("SlideME".equals(flmarketTag)) {
			AppUtils.showRate(PSActivity.this,
					"YOUR_SLIDEME_APP_GUID", flmarketTag);
		} else {
			String packageName = getPackageName();
			// The ".debug" and ".adfree" suffixes are removed to get the base package name passed
			// to showRate.
			AppUtils.showRate(PSActivity.this, packageName.replace(".debug", "")
					.replace(".adfree", ""), flmarketTag);
		}
	}

	public void toggleDrawer(View view) {
		if (drawer.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			drawer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else {
			drawer.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
		}
	}

	public void toggleTraffic(View view) {
		// The map follows the checkbox state after the click. The value is saved to settings on
		// the next pause.
		showTraffic = trafficCheckBox.isChecked();
		map.setTrafficEnabled(showTraffic);
	}
}
