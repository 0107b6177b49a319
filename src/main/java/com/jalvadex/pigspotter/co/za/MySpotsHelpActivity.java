/*
 * Shows the help layout for the user's spots with an ad banner, and sets PSActivity.readFlags[5]
 * to true after 15 uninterrupted seconds in the foreground. onResume starts a one-shot timer only
 * while that flag is false. onPause and onDestroy cancel the timer before releasing the banner, so
 * each visit must last the full time on its own.
 */
package com.jalvadex.pigspotter.co.za;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.jalvadex.common.AdBanner;
import com.jalvadex.pigspotter.com.R;

public class MySpotsHelpActivity extends AppCompatActivity
{
    private AdBanner adBanner;

    /**
     * Keeps cancel from being called on a timer that was never started or has already finished.
     */
    private boolean unlockTimerRunning = false;
    private CountDownTimer unlockTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_spots_help);

        final LinearLayout adlayout = (LinearLayout) findViewById(R.id.adsview);
        adBanner = new AdBanner(this, adlayout, PSActivity.flmainTag, false, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 4, false, "");
        adBanner.load();
    }

    @Override
    protected void onDestroy()
    {
        if (unlockTimerRunning)
        {
            unlockTimerRunning = false;
            unlockTimer.cancel();
        }
        adBanner.destroy();

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        if (unlockTimerRunning)
        {
            unlockTimerRunning = false;
            unlockTimer.cancel();
        }
        adBanner.pause();

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        adBanner.resume();

        if (!PSActivity.readFlags[5])
        {
            unlockTimerRunning = true;
            // A tick interval equal to the 15000 ms duration means onTick never matters. Only
            // onFinish sets the flag.
            unlockTimer = new CountDownTimer(15000, 15000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                }

                @Override
                public void onFinish()
                {
                    unlockTimerRunning = false;
                    PSActivity.readFlags[5] = true;
                }
            }.start();
        }
    }
}
