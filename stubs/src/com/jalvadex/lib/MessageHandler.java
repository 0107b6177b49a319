package com.jalvadex.lib;

import android.app.Activity;

/**
 * Stand-in for the maker's in-app message service. Messaging is not part of this build: it
 * fetches and shows nothing.
 */
public class MessageHandler {

    public MessageHandler(Activity activity, String action, String name, int appNumber) {
    }

    public void stop() {
    }
}
