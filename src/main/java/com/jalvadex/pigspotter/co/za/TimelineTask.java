/*
 * Fetches the home timeline through twitter4j off the UI thread and hands it to
 * TwitterActivity.showTimeline. The constructor reads the OAuth consumer and access credentials
 * from the activity's string resources on the calling thread, so the background work never needs
 * the activity for them. fetchTimeline builds a client from those four values. Any failure is
 * printed and leaves the result null, which showTimeline reports as an error. The activity is held
 * weakly, and nothing is delivered once it has been collected.
 */
package com.jalvadex.pigspotter.co.za;

import android.os.AsyncTask;

import com.jalvadex.pigspotter.com.R;

import java.lang.ref.WeakReference;
import java.util.List;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TimelineTask extends AsyncTask<Void, Void, List<twitter4j.Status>> {

    private WeakReference<TwitterActivity> activityRef;
    private String accessToken;
    private String accessSecret;
    private String consumerKey;
    private String consumerSecret;

    TimelineTask(TwitterActivity activity) {
        accessToken = activity.getString(R.string.ACCESS_TOKEN);
        accessSecret = activity.getString(R.string.ACCESS_SECRET);
        consumerKey = activity.getString(R.string.CONSUMER_KEY);
        consumerSecret = activity.getString(R.string.CONSUMER_SECRET);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected List<twitter4j.Status> doInBackground(Void... voids) {
        List<twitter4j.Status> timeline = fetchTimeline();
        return timeline;
    }

    @Override
    protected void onPostExecute(List<twitter4j.Status> timeline) {
        deliverTimeline(timeline);
    }

    protected List<twitter4j.Status> fetchTimeline() {
        ResponseList<twitter4j.Status> timeline = null;
        try {
            ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
            configurationBuilder.setOAuthConsumerKey(consumerKey);
            configurationBuilder.setOAuthConsumerSecret(consumerSecret);
            AccessToken aToken = new AccessToken(accessToken, accessSecret);
            Twitter twitter = new TwitterFactory(configurationBuilder.build()).getInstance(aToken);
            timeline = twitter.getHomeTimeline();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeline;
    }

    /**
     * Runs on the UI thread through onPostExecute, and passes null through unchanged.
     */
    protected void deliverTimeline(List<twitter4j.Status> timeline) {
        TwitterActivity activity = activityRef.get();
        if (activity != null) {
            activity.showTimeline(timeline);
        }
    }

}
