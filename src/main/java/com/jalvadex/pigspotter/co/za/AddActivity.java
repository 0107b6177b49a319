/*
 * Map screen for placing a new spot and sharing it, while also showing the spots already around
 * the camera. A long click places or moves one pending marker. A type button on the sliding
 * drawer, after any help check, asks for confirmation and copies the marker position into latitude
 * and longitude before starting a reverse geocode. submitSpot then draws the spot and sends it to
 * the server, and onSpotShared reports the reply and posts a tweet. Camera idling throttles spot
 * fetches through refreshTask, whose reply arrives at onSpotsLoaded. Traffic, map type, zoom and
 * help-read flags are loaded in onResume and saved in onDestroy.
 */
package com.jalvadex.pigspotter.co.za;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.jalvadex.common.AdBanner;
import com.jalvadex.common.NetworkHelper;
import com.jalvadex.pigspotter.com.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AddActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener,
		GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnMapLongClickListener, OnMapReadyCallback {

	/**
	 * Markers for spots fetched from the server or added here; onSpotsLoaded removes and clears
	 * them all before redrawing.
	 */
	private List<Marker> spotMarkers;
	/**
	 * The single "Add Spot Here" marker; null once a spot has been submitted, until a long click
	 * or onMapReady creates it again.
	 */
	private Marker pendingMarker;
	private String userId;
	private GoogleMap map;
	private AdBanner adsBanner;
	private SlidingUpPanelLayout drawerPanel;
	private LinearLayout shareOverlay;
	private LinearLayout errorOverlay;
	private TextView overlayText;
	private TextView errorText;
	/**
	 * typeCode is the digit sent to the server and used as the typeIcons index; typeName is the
	 * label shown and tweeted. reportHandler sets both.
	 */
	private String typeCode = "";
	private String typeName = "";
	/**
	 * Zoom is loaded from the "zoom" preference in onResume (default 14) and used by onMapReady to
	 * position the camera.
	 */
	private float zoomLevel;
	/**
	 * True from the moment onCameraIdle starts a fetch until onSpotsLoaded handles the reply, so
	 * only one fetch runs at a time.
	 */
	private boolean fetchingSpots = false;
	private ConnectivityReceiver networkReceiver;
	/**
	 * Start as the position passed in the intent, then become the pending marker's position once a
	 * share is confirmed; submitSpot and the tweet both read them.
	 */
	private double latitude;
	private double longitude;
	private boolean trafficEnabled;
	private Spinner mapTypeSpinner;
	/**
	 * Map type is one-based and kept one above the spinner position: onItemSelected stores pos + 1
	 * and onResume selects mapType - 1.
	 */
	private int mapType;
	private CheckBox trafficCheckBox;
	private final String prefsName = "Settings";
	/**
	 * Indexed by the numeric spot type, so index 0 is the pending-marker icon and 1 to 5 match the
	 * server codes for speed trap through accident.
	 */
	private final int[] typeIcons = { R.drawable.me, R.drawable.speed, R.drawable.camera,
			R.drawable.block, R.drawable.crime, R.drawable.accident };
	/**
	 * Address text from the last submit, kept so that onSpotShared can put it in the tweet.
	 */
	private String spotInfo;
	/**
	 * Zero at start, so the first qualifying camera idle passes the 60-second check at once.
	 */
	private long lastFetchTime = 0;

	/**
	 * Builds the BigDecimal from the exact binary value of the double, then rounds half-up. For
	 * example, -26.20456 with 3 places gives "-26.205". A negative places value throws
	 * IllegalArgumentException.
	 */
	private String formatCoordinate(double coord, int places) {
		if (places < 0)
			throw new IllegalArgumentException();

		BigDecimal bd = new BigDecimal(coord);
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.toString();
	}

	/**
	 * Offers the help screen; choosing it collapses the drawer first, so the map is not left
	 * covered when the user returns.
	 */
	private void showHelpDialog() {
		final Context activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Please read the help");
		builder.setMessage("Please read ALL of the help before trying to add non-transient spots.");
		builder.setIcon(R.drawable.quest);
		builder.setPositiveButton("Read Help", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				drawerPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				startActivity(new Intent(activity, HelpActivity.class));
			}
		});

		builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();

	}

	/**
	 * True only when every entry in PSActivity.readFlags is set, and also true for an empty array;
	 * a single false keeps the result false for the rest of the loop.
	 */
	private boolean hasReadAllHelp() {
		boolean allRead = true;

		for (int i = 0; i < PSActivity.readFlags.length; i++) {
			if (allRead && PSActivity.readFlags[i])
				allRead = true;
			else
				allRead = false;
		}

		return allRead;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		this.map.setInfoWindowAdapter(new MarkerInfoAdapter(this));
		this.map.setOnMapLongClickListener(this);
		this.map.setOnCameraIdleListener(this);
		this.map.setTrafficEnabled(trafficEnabled);
		this.map.setMapType(mapType);
		this.map.setOnInfoWindowClickListener(this);
		mapTypeSpinner.setOnItemSelectedListener(this);
		LatLng latLng = new LatLng(latitude, longitude);

		if (pendingMarker == null) {
			pendingMarker = this.map
					.addMarker(new MarkerOptions()
							.position(latLng)
							.title("Add Spot Here")
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.me)).anchor(0.5f, 0.5f)
							.snippet("0---Add spot at this location"));
		}

		this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(pendingMarker.getPosition(), zoomLevel));

	}

	@Override
	public void onMapLongClick(LatLng latLng) {

		// Placing a spot needs the camera zoom, the value saved as "zoom" on destroy, to be above 13.
		if (map.getCameraPosition().zoom > 13) {
			// Only one pending marker exists: the first long click creates it and later ones move
			// it.
			if (pendingMarker == null) {
				pendingMarker = map
						.addMarker(new MarkerOptions()
								.position(latLng)
								.title("Add Spot Here")
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.me)).anchor(0.5f, 0.5f)
								.snippet("0---Add spot at this location"));
			} else
				pendingMarker.setPosition(latLng);

			map.moveCamera(CameraUpdateFactory.newLatLng(latLng));

		} else
			Toast.makeText(this,
					"Please zoom in before trying to set the location of a spot.",
					Toast.LENGTH_LONG).show();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

		// Any marker's info window opens Street View at its position, including the pending one.
		String latitude = Double.toString(marker.getPosition().latitude);
		String longitude = Double.toString(marker.getPosition().longitude);

		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("google.streetview:cbll=" + latitude + "," + longitude
						+ "&cbp=1,0,,0,3&mz=21"));
		// If no installed app handles the Street View URI, startActivity throws; that is caught
		// here and turned into a hint to install the app.
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this,
					"Please install Google Street View on your device.",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * The reply must start with "OK"; the rest is a JSON array of entries [latitude string,
	 * longitude string, type, info]. A first entry whose first value is "none" means there are no
	 * spots, so the old markers are cleared and nothing new is drawn.
	 */
	public void onSpotsLoaded(String mesg) {

		if (mesg.startsWith("OK")) {
			String message = mesg.substring(2);

			for (Marker spotMarker : spotMarkers)
				spotMarker.remove();

			spotMarkers.clear();

			int type;
			String spotType;
			double markerLatitude;
			double markerLongitude;
			JSONArray spotData;

			try {
				spotData = new JSONArray(message);
				if (!spotData.getJSONArray(0).getString(0).equals("none")) {
					for (int i = 0; i < spotData.length(); i++) {

						JSONArray spotEntry = spotData.getJSONArray(i);
						type = spotEntry.getInt(2);
						spotType = "";

						// Any type outside 1 to 5 keeps an empty title; a type of 6 or more then
						// fails the typeIcons lookup, and the catch below reports it.
						switch (type) {
						case 1:
							spotType = "Speed Trap";
							break;
						case 2:
							spotType = "Fixed Camera";
							break;
						case 3:
							spotType = "Roadblock";
							break;
						case 4:
							spotType = "Crime Hotspot";
							break;
						case 5:
							spotType = "Accident";
						}

						markerLatitude = Float.parseFloat(spotEntry.getString(0));
						markerLongitude = Float.parseFloat(spotEntry.getString(1));

						LatLng latLng = new LatLng(markerLatitude,
								markerLongitude);

						spotMarkers.add(map
								.addMarker(new MarkerOptions()
										.position(latLng)
										.title(spotType)
										.icon(BitmapDescriptorFactory.fromResource(typeIcons[type]))
										.anchor(0.5f, 0.5f)
										.snippet(type + "---"
												+ spotEntry.getString(3))));
					}
				}
			} catch (Exception e) {
				Toast.makeText(this,
						"Something went wrong while getting Pig Spotter data.",
						Toast.LENGTH_LONG).show();
			}

		} else
			Toast.makeText(this,
					"Something went wrong while getting Pig Spotter data.",
					Toast.LENGTH_LONG).show();

		// Set on success and failure alike, so a bad reply still waits 60 seconds before the next
		// fetch. Clearing fetchingSpots lets onCameraIdle start one.
		lastFetchTime = System.currentTimeMillis();
		fetchingSpots = false;

	}

	/**
	 * Hides the overlay only when both GPS and network are available; otherwise it picks the
	 * message for the missing source(s) and shows it.
	 */
	public void updateNetworkError(boolean isGPSEnabled, boolean isNetworkEnabled) {

		if (isGPSEnabled && isNetworkEnabled)
			errorOverlay.setVisibility(View.GONE);
		else {
			if (!isGPSEnabled && !isNetworkEnabled)
				errorText.setText(getString(R.string.both_error));
			else if (!isGPSEnabled)
				errorText.setText(getString(R.string.gps_error));
			else
				errorText.setText(getString(R.string.network_error));

			errorOverlay.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Draws the new spot at once, before the server answers, and drops the pending marker, so a
	 * long click is needed before another share. The address is both the marker snippet and the
	 * URL-encoded info parameter.
	 */
	public void submitSpot(final String addressString) {

		spotInfo = addressString;

		LatLng latLng = new LatLng(latitude, longitude);

		spotMarkers.add(map.addMarker(new MarkerOptions().position(latLng)
				.title(typeName)
				.icon(BitmapDescriptorFactory.fromResource(typeIcons[Integer
								.parseInt(typeCode)]))
				.anchor(0.5f, 0.5f)
				.snippet(typeCode + "---" + addressString)));

		pendingMarker.remove();
		pendingMarker = null;

		String encodedAddress;

		try {
			encodedAddress = URLEncoder.encode(addressString, "UTF-8");
		} catch (Exception e) {
			encodedAddress = addressString;
		}

		String dataURL = "http://api.example/ps/addPSDataNew.php?uid=" + userId
				+ "&lat=" + latitude + "&lng=" + longitude + "&type="
				+ typeCode + "&info=" + encodedAddress;
		new DownloadTask(this, 3).execute(dataURL);

	}

	/**
	 * Always hides the overlay shown in reportHandler. An "OK" reply carries the new spot's id for
	 * the share link. A "KO" reply carries a message that is shown as is. Any other reply gets a
	 * generic error.
	 */
	public void onSpotShared(String mesg) {

		shareOverlay.setVisibility(View.GONE);
		if (mesg.startsWith("OK")) {
			String message = mesg.substring(2);

			String tweetBody = "#" + typeName.replace(" ", "") + " @ "
					+ spotInfo + " - Lat=" + formatCoordinate(latitude, 3)
					+ " Lng=" + formatCoordinate(longitude, 3);

			// The tweet body is cut to 96 characters before the fixed hashtag and link are
			// appended, so that suffix is never cut.
			if (tweetBody.length() > 96)
				tweetBody = tweetBody.substring(0, 96);

			new TweetTask(this)
					.execute(tweetBody + " #PigSpotterApp https://share.example/moreinfo.php?id="
							+ message);

			Toast.makeText(this,
					"The " + typeName + " was shared with other Pig Spotter users.",
					Toast.LENGTH_LONG).show();

		} else if (mesg.startsWith("KO"))
			Toast.makeText(this, mesg.substring(2), Toast.LENGTH_LONG).show();
		else
			Toast.makeText(
					this,
					"Something went wrong while trying to share the " + typeName
							+ " with other Pig Spotter users.",
					Toast.LENGTH_LONG).show();

	}

	public void closeAdd(View view) {
		finish();
	}

	@Override
	public void onCameraIdle() {

		// Four gates must all pass: more than 60000 ms since the last reply, no fetch running,
		// zoom above 13, and online. For example, an idle 30 s after a reply does nothing even
		// when zoomed in.
		if (System.currentTimeMillis() - lastFetchTime > 60000 && !fetchingSpots
				&& map.getCameraPosition().zoom > 13 && NetworkHelper.isOnline(this)) {
			fetchingSpots = true;
			// onCameraIdle is already on the UI thread, so refreshTask runs immediately here.
			runOnUiThread(refreshTask);
		}

	}

	@Override
	public void onBackPressed() {

		// Back first closes an open drawer, and only leaves the screen when the drawer is not
		// expanded.
		if (drawerPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
			drawerPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		else
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);

		errorOverlay = (LinearLayout) findViewById(R.id.erroroverlay);
		errorText = (TextView) findViewById(R.id.errortext);

		Intent intent = getIntent();
		userId = intent.getStringExtra("uid");
		// onResume runs after this and reloads zoomLevel from preferences.
		zoomLevel = intent.getFloatExtra("zoom", 14);
		latitude = intent.getDoubleExtra("lat", 0.0);
		longitude = intent.getDoubleExtra("lng", 0.0);

		LinearLayout adContainer = (LinearLayout) findViewById(R.id.adsview);
		adsBanner = new AdBanner(this, adContainer,
				PSActivity.flmainTag, false, true, false, "Google", getString(R.string.adid),
				getString(R.string.mopubbanner), 4, false, "");
		adsBanner.load();

		final Button handle = (Button) findViewById(R.id.handle);
		drawerPanel = (SlidingUpPanelLayout) findViewById(R.id.drawer);
		shareOverlay = (LinearLayout) findViewById(R.id.shareoverlay);
		overlayText = (TextView) findViewById(R.id.overlaytext);
		trafficCheckBox = (CheckBox) findViewById(R.id.showTraffic);
		mapTypeSpinner = (Spinner) findViewById(R.id.mapType);

		spotMarkers = new ArrayList<Marker>();

		// Only the end states change the handle image; intermediate states and sliding leave it as
		// it is.
		drawerPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {

			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
					SlidingUpPanelLayout.PanelState newState) {
				if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED))
					handle.setBackgroundResource(R.drawable.down);
				else if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED))
					handle.setBackgroundResource(R.drawable.up);

			}
		});

	}

	@Override
	protected void onDestroy() {

		// Saves the settings and all nine help-read flags under fixed keys; the flag order (0
		// polling through 8 traffic) must match every reader of readFlags.
		SharedPreferences.Editor editor = getSharedPreferences(prefsName, MODE_PRIVATE).edit();

		editor.putBoolean("showtraffic", trafficEnabled);
		editor.putInt("maptype", mapType);
		// Falls back to the loaded zoom if the map never became ready.
		if (map == null)
			editor.putFloat("zoom", zoomLevel);
		else
			editor.putFloat("zoom", map.getCameraPosition().zoom);

		editor.putBoolean("readPolling", PSActivity.readFlags[0]);
		editor.putBoolean("readDrawer", PSActivity.readFlags[1]);
		editor.putBoolean("readMenu", PSActivity.readFlags[2]);
		editor.putBoolean("readNormal", PSActivity.readFlags[3]);
		editor.putBoolean("readAdd", PSActivity.readFlags[4]);
		editor.putBoolean("readSpots", PSActivity.readFlags[5]);
		editor.putBoolean("readTwitter", PSActivity.readFlags[6]);
		editor.putBoolean("readStreetview", PSActivity.readFlags[7]);
		editor.putBoolean("readTraffic", PSActivity.readFlags[8]);

		editor.apply();

		adsBanner.destroy();
		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		mapType = pos + 1;
		map.setMapType(mapType);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onPause() {
		super.onPause();
		adsBanner.pause();
		// Pairs with the registration in onResume; a new receiver is created on each resume, so
		// the two calls must stay matched.
		unregisterReceiver(networkReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adsBanner.resume();
		networkReceiver = new ConnectivityReceiver(this, 2);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.location.PROVIDERS_CHANGED");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, filter);

		// Preferences are read here rather than in onCreate, so changes saved by another screen
		// are picked up whenever this one resumes.
		SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		trafficEnabled = prefs.getBoolean("showtraffic", true);
		mapType = prefs.getInt("maptype", 1);
		zoomLevel = prefs.getFloat("zoom", 14);

		trafficCheckBox.setChecked(trafficEnabled);
		mapTypeSpinner.setSelection(mapType - 1);

		((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapFrag)).getMapAsync(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Collapses the drawer on every focus change, whether focus is gained or lost.
		drawerPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
	}

	/**
	 * Speed trap, roadblock and accident always go to confirmation. Fixed camera and crime hotspot
	 * go there only after all help has been read; otherwise the help dialog is shown instead. When
	 * no pending marker exists, the user is told to long-click first.
	 */
	public void reportHandler(View button) {

		boolean showHelpDialog = false;

		switch (button.getId()) {

		case R.id.speedtrap:
			typeName = "Speed Trap";
			typeCode = "1";
			showHelpDialog = true;
			break;

		case R.id.camera:
			showHelpDialog = hasReadAllHelp();

			typeName = "Fixed Camera";
			typeCode = "2";

			break;

		case R.id.roadblock:
			typeName = "Roadblock";
			typeCode = "3";
			showHelpDialog = true;
			break;

		case R.id.crime:
			showHelpDialog = hasReadAllHelp();

			typeName = "Crime Hotspot";
			typeCode = "4";

			break;

		case R.id.accident:
			typeName = "Accident";
			typeCode = "5";
			showHelpDialog = true;
			break;
		}

		if (showHelpDialog) {
			drawerPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

			if (pendingMarker == null)
				Toast.makeText(
						this,
						"Please set the location of the " + typeName
								+ " by long clicking on the map.",
						Toast.LENGTH_LONG).show();
			else {
				// Copied into a final local so the overlay text keeps this type even if typeName
				// changes before the user answers.
				final String title = typeName;

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						this);

				dialogBuilder.setTitle("Are you sure?");
				dialogBuilder
						.setMessage("Are you sure that you want to share the "
								+ typeName
								+ " at the current location?\nPLEASE DO NOT SHARE RUBBISH!");
				dialogBuilder.setIcon(R.drawable.quest);

				dialogBuilder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								overlayText.setText("Please wait...\nSharing "
										+ title);
								shareOverlay.setVisibility(View.VISIBLE);

								// Copying the marker position here is what submitSpot later uses
								// as the spot location.
								latitude = pendingMarker.getPosition().latitude;
								longitude = pendingMarker.getPosition().longitude;

								new ReverseGeocodeTask(AddActivity.this,
										latitude, longitude, 2).execute();

							}
						});

				dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				dialogBuilder.show();
			}

		} else
			showHelpDialog();

	}

	public void toggleDrawer(View view) {

		if (drawerPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
			drawerPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		else
			drawerPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

	}

	/**
	 * Stores the checkbox state, which onDestroy saves as "showtraffic".
	 */
	public void toggleTraffic(View view) {
		trafficEnabled = trafficCheckBox.isChecked();
		map.setTrafficEnabled(trafficEnabled);
	}

	/**
	 * Runs on UI thread and fetches spots from server
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {

			LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

			String lat1 = Double.toString(bounds.southwest.latitude);
			String lat2 = Double.toString(bounds.northeast.latitude);
			String lng1 = Double.toString(bounds.southwest.longitude);
			String lng2 = Double.toString(bounds.northeast.longitude);

			String dataURL = "http://api.example/ps/getPSData.php?" + "lat1="
					+ lat1 + "&lat2=" + lat2 + "&lng1=" + lng1 + "&lng2=" + lng2;
			new DownloadTask(AddActivity.this, 4).execute(dataURL);

		}
	};
}
