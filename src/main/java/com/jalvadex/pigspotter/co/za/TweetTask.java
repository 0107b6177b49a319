/*
 * Posts one status update to Twitter off the main thread through twitter4j. The constructor reads
 * OAuth credentials from the given context's string resources, and doInBackground hands its
 * arguments to postTweet, which builds a client and sends the first message.
 */
package com.jalvadex.pigspotter.co.za;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvadex.pigspotter.com.R;

import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TweetTask extends AsyncTask<String, Void, String> {

    private String accessSecret;
    private String accessToken;
    private String consumerKey;
    private String consumerSecret;

    /**
     * Credentials are read once here; the context is not kept afterwards.
     */
    TweetTask(Context context) {
        this.accessToken = context.getString(R.string.ACCESS_TOKEN);
        this.accessSecret = context.getString(R.string.ACCESS_SECRET);
        this.consumerKey = context.getString(R.string.CONSUMER_KEY);
        this.consumerSecret = context.getString(R.string.CONSUMER_SECRET);
    }

    protected String postTweet(final String... message) {
        try {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(this.consumerKey);
            builder.setOAuthConsumerSecret(this.consumerSecret);
            // Only message[0] is posted and extra arguments are ignored; calling with no arguments
            // throws here and is swallowed by the catch.
            new TwitterFactory(builder.build()).getInstance(new AccessToken(this.accessToken, this.accessSecret)).updateStatus(message[0]);
        } catch (Exception e) {
            // Posting failures are silently ignored.
        }
        // Returns null whether or not the post succeeded, so callers cannot detect failure.
        return null;
    }

    @Override
    protected String doInBackground(String... messages) {
        return postTweet(messages);
    }
}
