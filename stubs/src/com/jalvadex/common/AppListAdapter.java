package com.jalvadex.common;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Stand-in for the maker's app list, which came from the maker's server: here it lists the
 * running app itself, with its store address for the market.
 */
public class AppListAdapter extends ArrayAdapter<AppItem> {

    public AppListAdapter(Context context, String market) {
        super(context, android.R.layout.simple_list_item_1);
        add(new AppItem(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
                context.getPackageName(), market));
    }
}
