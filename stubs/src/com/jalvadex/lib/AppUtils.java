package com.jalvadex.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalvadex.common.AppItem;

/** Stand-in for the maker's app utilities: opening an app's store page to rate it. */
public class AppUtils {

    public static void showRate(Activity activity, String appId, String market) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppItem.storeUrl(appId, market))));
    }
}
