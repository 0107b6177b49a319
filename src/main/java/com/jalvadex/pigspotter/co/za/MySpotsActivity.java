/*
 * Lists the spots added under the user id passed in the "uid" extra, and lets the user delete one.
 * When the device is online, onCreate starts a DownloadTask for the list, and onSpotsLoaded turns
 * the reply into SpotItem rows for SpotAdapter. Tapping a row calls confirmDelete. After Yes, it
 * shows the overlay and starts a delete request. onDeleteResult either requests the list again,
 * keeping the overlay up with new text, or hides the overlay on failure. onSpotsLoaded hides the
 * overlay first, so every completed load ends with it gone.
 */
package com.jalvadex.pigspotter.co.za;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvadex.common.AdBanner;
import com.jalvadex.common.NetworkHelper;
import com.jalvadex.pigspotter.com.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class MySpotsActivity extends AppCompatActivity
{
    private AdBanner adBanner;

    private String userId;
    /**
     * Kept because inside the dialog listener "this" refers to the listener. The online check
     * there needs the activity.
     */
    private Context appContext;
    private LinearLayout overlayLayout;
    private TextView overlayText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_spots);

        final Intent intent = getIntent();
        userId = intent.getStringExtra("uid");
        appContext = this;

        final LinearLayout adlayout = (LinearLayout) findViewById(R.id.adsview);
        adBanner = new AdBanner(this, adlayout, PSActivity.flmainTag, false, true, false, "Google", getString(R.string.adid), getString(R.string.mopubbanner), 4, false, "");
        adBanner.load();

        overlayLayout = (LinearLayout) findViewById(R.id.overlay);
        overlayText = (TextView) findViewById(R.id.overlaytext);

        // When offline, no request is made: the overlay is hidden and the list stays empty.
        if (NetworkHelper.isOnline(MySpotsActivity.this))
        {
            final String url = "http://appserver.example/ps/getMySpots.php?uid=" + userId;
            DownloadTask downloadThread = new DownloadTask(this, 5);
            downloadThread.execute(url);
        }
        else
        {
            overlayLayout.setVisibility(View.GONE);
            Toast.makeText(MySpotsActivity.this, "An active Internet connection is required to get the Spots you have added.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy()
    {
        adBanner.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        adBanner.pause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        adBanner.resume();
    }

    /**
     * Method to show the user's Spots to ListView
     */
    public void onSpotsLoaded(String res)
    {
        // A valid reply is "OK" followed by a JSON array of rows, each holding id, type and
        // description. For example, OK[[7,2,"Main Rd"]] gives one row named "Fixed Camera" with
        // extra "7".
        overlayLayout.setVisibility(View.GONE);
        if (res.startsWith("OK"))
        {
            res = res.substring(2);
            // Get JSON array
            JSONArray jsonDetails;
            try
            {
                jsonDetails = new JSONArray(res);
                // The first entry is read as an array even for the empty case, so an empty list
                // arrives as [["none"]].
                final JSONArray blank = jsonDetails.getJSONArray(0);
                {
                    String spotid = blank.getString(0);
                    if (spotid.equals("none"))
                    {
                        // The user has not yet added any Spots from this device
                        final ListView spotListView = (ListView) findViewById(R.id.spotlist);
                        // An empty adapter replaces any previous list. After the last spot is
                        // deleted and the list refreshed, the old rows therefore disappear.
                        ArrayList<SpotItem> alist = new ArrayList<>();
                        spotListView.setAdapter(new SpotAdapter(this, alist));
                        Toast.makeText(MySpotsActivity.this, "You haven't added any Spots to Pig Spotter from this device.", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Setup list data
                ArrayList<SpotItem> alist = new ArrayList<>();
                for (int i = 0; i < jsonDetails.length(); i++)
                {
                    JSONArray spotArray = jsonDetails.getJSONArray(i);
                    int id = spotArray.getInt(0);
                    int type = spotArray.getInt(1);
                    String descr = "";
                    // A type outside 1 to 5 leaves the name empty, but the row is still added.
                    switch (type)
                    {
                        case 1:
                            descr = "Speed Trap";
                            break;
                        case 2:
                            descr = "Fixed Camera";
                            break;
                        case 3:
                            descr = "Roadblock";
                            break;
                        case 4:
                            descr = "Crime Hotspot";
                            break;
                        case 5:
                            descr = "Accident";
                            break;
                    }

                    SpotItem spot = new SpotItem();
                    spot.setName(descr);
                    // The id is kept as text in the extra field. confirmDelete reads it back for
                    // the delete request.
                    spot.setExtra(Integer.toString(id));
                    spot.setDescription(spotArray.getString(2));
                    spot.setType(type);
                    alist.add(spot);
                }

                final ListView spotListView = (ListView) findViewById(R.id.spotlist);
                spotListView.setAdapter(new SpotAdapter(this, alist));
                // The click listener is set again on every successful load, together with the new
                // adapter.
                spotListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                    {
                        final SpotItem item = (SpotItem) spotListView.getItemAtPosition(position);
                        confirmDelete(item);
                    }
                });
            }
            catch (Exception e)
            {
                // Any JSON or type error shows this toast and leaves the list as it was.
                Toast.makeText(MySpotsActivity.this, "Oops! Something went wrong while getting your Spots.", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // Something went wrong getting the data
            Toast.makeText(MySpotsActivity.this, "Oops! Something went wrong while getting your Spots.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The result of deleting a Spot on the server
     */
    public void onDeleteResult(String res)
    {
        // Only a reply of exactly "OK" counts as success. On success the overlay stays visible
        // through the refresh until onSpotsLoaded hides it.
        if (res.equals("OK"))
        {
            overlayText.setText("Please wait...\nRefreshing your list of Spots");
            final String url = "http://appserver.example/ps/getMySpots.php?uid=" + userId;
            DownloadTask downloadThread = new DownloadTask(this, 5);
            downloadThread.execute(url);
        }
        else
        {
            overlayLayout.setVisibility(View.GONE);
            Toast.makeText(MySpotsActivity.this, "Oops! Something went wrong while deleting the Spot.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method to confirm the user wants to delete this Spot
     */
    private void confirmDelete(final SpotItem item)
    {
        // The id is read before the dialog opens, so the Yes listener uses the id of the row that
        // was tapped.
        final String spotid = item.getExtra();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure?");
        builder.setMessage("Are you sure that you want to delete the " + item.getName() + " @ " + item.getDescription());
        builder.setIcon(R.drawable.quest);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                if (NetworkHelper.isOnline(appContext))
                {
                    overlayText.setText("Please wait...\nDeleting Spot");
                    overlayLayout.setVisibility(View.VISIBLE);
                    // The request carries both the user id and the spot id.
                    final String url = "http://appserver.example/ps/deletePS.php?uid=" + userId + "&psid=" + spotid;
                    DownloadTask downloadThread = new DownloadTask(MySpotsActivity.this, 6);
                    downloadThread.execute(url);
                }
                else
                {
                    Toast.makeText(MySpotsActivity.this, "An active Internet connection is required to delete Spots.", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
