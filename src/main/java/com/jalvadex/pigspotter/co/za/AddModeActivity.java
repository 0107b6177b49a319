/*
 * Help page for add mode that marks itself as read once it has stayed on screen for 15 seconds.
 * onResume starts a one-shot timer only while readFlags[4] is false; when it finishes, it sets
 * that flag, which AddActivity saves as "readAdd". Pausing or destroying the screen cancels a
 * running timer, so every visit needs a full uninterrupted 15 seconds. The ad banner follows the
 * same lifecycle calls.
 */
package com.jalvadex.pigspotter.co.za;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.jalvadex.common.AdBanner;
import com.jalvadex.pigspotter.com.R;

public class AddModeActivity extends AppCompatActivity {

	private AdBanner adsBanner;
	private CountDownTimer timer;
	/**
	 * Tracks whether the timer is still counting, so it is cancelled at most once and only when it
	 * exists.
	 */
	private boolean timerRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_mode);

		LinearLayout adContainer = (LinearLayout) findViewById(R.id.adsview);
		adsBanner = new AdBanner(this, adContainer,
				PSActivity.flmainTag, false, true, false, "Google", getString(R.string.adid),
				getString(R.string.mopubbanner), 4, false, "");
		adsBanner.load();
	}

	@Override
	protected void onDestroy() {

		if (timerRunning) {
			timerRunning = false;
			timer.cancel();
		}

		adsBanner.destroy();

		super.onDestroy();
	}

	@Override
	public void onPause() {

		if (timerRunning) {
			timerRunning = false;
			timer.cancel();
		}

		adsBanner.pause();

		super.onPause();

	}

	@Override
	protected void onResume() {

		super.onResume();

		adsBanner.resume();

		// The help page counts as read after it has been shown for 15 seconds
		if (!PSActivity.readFlags[4]) {
			timerRunning = true;
			// The tick interval equals the duration, so onTick does no useful work and only
			// onFinish matters.
			timer = new CountDownTimer(15000, 15000) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					timerRunning = false;
					PSActivity.readFlags[4] = true;
				}
			}.start();
		}
	}

}
