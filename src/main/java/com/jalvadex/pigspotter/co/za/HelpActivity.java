/*
 * Help index screen that shows nine buttons and opens one help page per handler. On each resume,
 * every button's text colour is recomputed from the matching entry in PSActivity.readFlags: button
 * i is cyan while flag i is false and white once it is true. Pages such as AddModeActivity and
 * DrawerActivity set their own flags after being viewed long enough, so the colours update when
 * the user comes back here. The ad banner is loaded, paused, resumed and destroyed along with the
 * activity.
 */
package com.jalvadex.pigspotter.co.za;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvadex.common.AdBanner;
import com.jalvadex.pigspotter.com.R;

public class HelpActivity extends AppCompatActivity {

	private AdBanner adsBanner;
	private Button helpButton0;
	private Button helpButton1;
	private Button helpButton2;
	private Button helpButton3;
	private Button helpButton4;
	private Button helpButton5;
	private Button helpButton6;
	private Button helpButton7;
	private Button helpButton8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);

		LinearLayout adContainer = (LinearLayout) findViewById(R.id.adsview);
		adsBanner = new AdBanner(this, adContainer,
				PSActivity.flmainTag, false, true, false, "Google", getString(R.string.adid),
				getString(R.string.mopubbanner), 4, false, "");
		adsBanner.load();

		// Button fields are numbered to match the readFlags index that colours them in onResume.
		helpButton0 = (Button) findViewById(R.id.button0);
		helpButton1 = (Button) findViewById(R.id.button1);
		helpButton2 = (Button) findViewById(R.id.button2);
		helpButton3 = (Button) findViewById(R.id.button3);
		helpButton4 = (Button) findViewById(R.id.button4);
		helpButton5 = (Button) findViewById(R.id.button5);
		helpButton6 = (Button) findViewById(R.id.button6);
		helpButton7 = (Button) findViewById(R.id.button7);
		helpButton8 = (Button) findViewById(R.id.button8);
	}

	@Override
	protected void onDestroy() {
		adsBanner.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		adsBanner.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Colours are set here rather than in onCreate, so that a flag set on a help page shows as
		// soon as this screen comes back into view.
		super.onResume();
		adsBanner.resume();

		// Unread help pages are highlighted
		if (!PSActivity.readFlags[0])
			helpButton0.setTextColor(Color.CYAN);
		else
			helpButton0.setTextColor(Color.WHITE);

		if (!PSActivity.readFlags[1])
			helpButton1.setTextColor(Color.CYAN);
		else
			helpButton1.setTextColor(Color.WHITE);

		if (!PSActivity.readFlags[2])
			helpButton2.setTextColor(Color.CYAN);
		else
			helpButton2.setTextColor(Color.WHITE);

		if (!PSActivity.readFlags[3])
			helpButton3.setTextColor(Color.CYAN);
		else
			helpButton3.setTextColor(Color.WHITE);

		if (!PSActivity.readFlags[4])
			helpButton4.setTextColor(Color.CYAN);
		else
			helpButton4.setTextColor(Color.WHITE);

		if (!PSActivity.readFlags[5])
			helpButton5.setTextColor(Color.CYAN);
		else
			helpButton5.setTextColor(Color.WHITE);

		if (!PSActivity.readFlags[6])
			helpButton6.setTextColor(Color.CYAN);
		else
			helpButton6.setTextColor(Color.WHITE);

		if (!PSActivity.readFlags[7])
			helpButton7.setTextColor(Color.CYAN);
		else
			helpButton7.setTextColor(Color.WHITE);

		if (!PSActivity.readFlags[8])
			helpButton8.setTextColor(Color.CYAN);
		else
			helpButton8.setTextColor(Color.WHITE);
	}

	/**
	 * Opens the add-mode help page, whose timer sets readFlags[4], the flag that colours
	 * helpButton4.
	 */
	public void showAddModeHelp(View view) {
		startActivity(new Intent(this, AddModeActivity.class));
	}

	/**
	 * Opens the drawer help page, whose timer sets readFlags[1], the flag that colours
	 * helpButton1.
	 */
	public void showDrawerHelp(View view) {
		startActivity(new Intent(this, DrawerActivity.class));
	}

	public void showMenuHelp(View view) {
		startActivity(new Intent(this, MenuActivity.class));
	}

	public void showMySpotsHelp(View view) {
		startActivity(new Intent(this, MySpotsHelpActivity.class));
	}

	public void showNormalModeHelp(View view) {
		startActivity(new Intent(this, NormalModeActivity.class));
	}

	public void showPollingHelp(View view) {
		startActivity(new Intent(this, PollingIntervalActivity.class));
	}

	public void showStreetViewHelp(View view) {
		startActivity(new Intent(this, StreetViewActivity.class));
	}

	public void showTrafficHelp(View view) {
		startActivity(new Intent(this, TrafficActivity.class));
	}

	public void showTwitterHelp(View view) {
		startActivity(new Intent(this, TwitterHelpActivity.class));
	}

}
