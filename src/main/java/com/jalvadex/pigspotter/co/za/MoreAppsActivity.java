/*
 * Lists other apps in a ListView and opens the chosen app's store page. AppListAdapter supplies
 * the rows as AppItem objects. A tap builds an ACTION_VIEW intent from the item's store URL. The
 * ad banner is loaded in onCreate and follows the activity lifecycle through pause, resume and
 * destroy.
 */
package com.jalvadex.pigspotter.co.za;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvadex.common.AdBanner;
import com.jalvadex.common.AppItem;
import com.jalvadex.common.AppListAdapter;
import com.jalvadex.pigspotter.com.R;

public class MoreAppsActivity extends AppCompatActivity
{
    private AdBanner adBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);

        final LinearLayout adlayout = (LinearLayout) findViewById(R.id.adsview);
        adBanner = new AdBanner(this, adlayout, PSActivity.flmainTag, false, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 4, false, "");
        adBanner.load();

        final ListView listView = (ListView) findViewById(R.id.appslist);
        // If the layout has no list view, only the banner is shown.
        if (listView != null)
        {
            listView.setAdapter(new AppListAdapter(this, "Google"));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                    // Open app in the store
                    try
                    {
                        // A failure in the cast, in parsing the URL or in startActivity ends in
                        // the same toast. startActivity throws when no installed app can handle
                        // the link.
                        final AppItem app = (AppItem) listView.getItemAtPosition(position);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getStoreUrl()));
                        startActivity(intent);
                    }
                    catch (Exception ignored)
                    {
                        Toast.makeText(MoreAppsActivity.this, "The Google appstore is not available on your device.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy()
    {
        adBanner.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        adBanner.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        adBanner.resume();
    }
}
