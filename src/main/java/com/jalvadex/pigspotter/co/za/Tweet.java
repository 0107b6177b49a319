/*
 * Holds one display-ready tweet: a name, an "@"-prefixed screen name, the text and a formatted
 * date string. TwitterActivity.parseTweets fills it, and TweetAdapter reads it.
 */
package com.jalvadex.pigspotter.co.za;

public class Tweet {

    private String username;
    private String screenName;
    private String text;
    private String date;

    String getUsername() {
        return username;
    }

    void setUsername(String username) {
        this.username = username;
    }

    String getScreenName() {
        return screenName;
    }

    void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    String getDate() {
        return date;
    }

    void setDate(String date) {
        this.date = date;
    }

}
