/*
 * Shows a static page with an ad banner and sets slot 0 of the shared PSActivity.readFlags array
 * once the page has stayed in the foreground for 15 seconds without pausing. The banner is built
 * and loaded in onCreate, then paused, resumed and destroyed along with the activity. onResume
 * starts a one-shot timer only while the flag is still false, and onPause or onDestroy cancels it.
 * Leaving early therefore discards the elapsed time, and the next resume starts the count again
 * from zero.
 */
package com.jalvadex.pigspotter.co.za;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.jalvadex.pigspotter.com.R;

public class PollingIntervalActivity extends AppCompatActivity {

    private boolean timerRunning = false;
    private CountDownTimer pollTimer;
    private com.jalvadex.common.AdBanner adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polling_interval);
        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.adsview);
        adManager =  new com.jalvadex.common.AdBanner(this, adsLayout, PSActivity.flmainTag, false, true,
                false, "Google", getString(R.string.adid), getString(R.string.mopubbanner),
                4, false, "");
        adManager.load();
    }

    @Override
    protected void onDestroy() {
        // pollTimer stays null until a resume has started a timer, which is why the cancel is
        // guarded by timerRunning.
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
        if (!PSActivity.readFlags[0]) {
            timerRunning = true;
            pollTimer = new CountDownTimer(15000, 15000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    timerRunning = false;
                    PSActivity.readFlags[0] = true;
                }
            };
            pollTimer.start();
        }
    }

}
