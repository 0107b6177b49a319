/*
 * Shows a tweet list with an ad banner and a loading overlay. When NetworkHelper reports the
 * device online, onCreate starts a TimelineTask, which later calls showTimeline on the UI thread.
 * showTimeline sets a TweetAdapter over the parsed tweets, or shows an error toast when it
 * receives null. The banner is loaded in onCreate and is paused, resumed and destroyed with the
 * activity.
 */
package com.jalvadex.pigspotter.co.za;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvadex.pigspotter.com.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import twitter4j.Status;

/**
 * Lists home-timeline tweets whose screen name is exactly "ExampleHandle". The overlay stays up
 * until a result comes back, and goes at once when offline.
 */
public class TwitterActivity extends AppCompatActivity {

    private com.jalvadex.common.AdBanner adManager;
    private LinearLayout overlayLayout;

    /**
     * Keeps statuses in timeline order and maps each match to a Tweet. The display name gets three
     * trailing spaces and the screen name an "@" prefix. The creation time is formatted as
     * year-month-day hours:minutes:seconds in the device's default time zone, because the
     * SimpleDateFormat is built without one. A timeline with no matching status gives an empty
     * list, so the list view shows no rows.
     */
    private ArrayList<Tweet> parseTweets(List<Status> tweets) {
        ArrayList<Tweet> list = new ArrayList<>();
        Tweet tweet;
        for (Status status : tweets) {
            if (status.getUser().getScreenName().equals("ExampleHandle")) {
                tweet = new Tweet();
                tweet.setUsername(status.getUser().getName() + "   ");
                tweet.setScreenName("@" + status.getUser().getScreenName());
                tweet.setText(status.getText());
                String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(status.getCreatedAt());
                tweet.setDate(formattedDate);
                list.add(tweet);
            }
        }
        return list;
    }

    public void showTimeline(List<Status> timeline) {
        // The overlay is hidden before the null check, so it goes away on failure as well as on
        // success.
        overlayLayout.setVisibility(View.GONE);
        ArrayList<Tweet> list;
        if (timeline != null) {
            list = parseTweets(timeline);
            ListView listView = (ListView) findViewById(R.id.timeline);
            listView.setAdapter(new TweetAdapter(this, list));
        } else {
            Toast.makeText(this, "Oops! Something went wrong getting the Twitter timeline.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);
        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.adsview);
        adManager =  new com.jalvadex.common.AdBanner(this, adsLayout, PSActivity.flmainTag, false, true,
                false, "Google", getString(R.string.adid), getString(R.string.mopubbanner),
                4, false, "");
        adManager.load();
        overlayLayout = (LinearLayout) findViewById(R.id.overlay);
        if (com.jalvadex.common.NetworkHelper.isOnline(this)) {
            new TimelineTask(this).execute();
        } else {
            overlayLayout.setVisibility(View.GONE);
            Toast.makeText(this, "An active Internet connection is required to read the Twitter timeline.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        adManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        adManager.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.resume();
    }

}
