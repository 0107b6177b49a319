package com.jalvadex.common;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the maker's ad banner. Ad services are not part of this build: it shows no view
 * and makes no request.
 */
public class AdBanner {

    public AdBanner(Activity activity, LinearLayout holder, String tag, boolean flag1, boolean flag2,
                    boolean flag3, String market, String adId, String bannerId, int network,
                    boolean flag4, String extra) {
    }

    public void load() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
