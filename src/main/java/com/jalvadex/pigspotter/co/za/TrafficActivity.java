/*
 * Shows its page with an ad banner and marks slot 8 of the shared PSActivity.readFlags array as
 * read after 15 uninterrupted seconds in the foreground. onCreate builds and loads the banner, and
 * the other lifecycle callbacks pause, resume and destroy it. onResume starts a one-shot timer
 * only while slot 8 is false. onPause and onDestroy cancel that timer, so leaving before it fires
 * loses the elapsed time and a later resume counts the full 15 seconds again.
 */
package com.jalvadex.pigspotter.co.za;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.jalvadex.pigspotter.com.R;

public class TrafficActivity extends AppCompatActivity {

    private boolean timerRunning = false;
    private CountDownTimer pollTimer;
    private com.jalvadex.common.AdBanner adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic);
        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.adsview);
        adManager =  new com.jalvadex.common.AdBanner(this, adsLayout, PSActivity.flmainTag, false, true,
                false, "Google", getString(R.string.adid), getString(R.string.mopubbanner),
                4, false, "");
        adManager.load();
    }

    @Override
    protected void onDestroy() {
        // After onFinish has run, timerRunning is already false, so a timer that has fired is not
        // cancelled again and a null pollTimer is never touched.
        if (timerRunning) {
            timerRunning = false;
            pollTimer.cancel();
        }
        adManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (timerRunning) {
            timerRunning = false;
            pollTimer.cancel();
        }
        adManager.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.resume();
        // Sets this page's flag once it has stayed open for 15 seconds
        if (!PSActivity.readFlags[8]) {
            timerRunning = true;
            pollTimer = new CountDownTimer(15000, 15000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    timerRunning = false;
                    PSActivity.readFlags[8] = true;
                }
            };
            pollTimer.start();
        }
    }

}
