/*
 * Shows the start screen, where the user sets a GPS polling interval in seconds, and controls
 * entry to PSActivity. onCreate fills the field from the private "Interval" preferences and calls
 * checkPlayServices. That check stores the Play services result and, on newer Android versions,
 * asks for both location permissions if either is missing. doAccept, the accept handler, reuses
 * the stored result, then requires an enabled location provider, a valid interval and a network
 * connection. Only then does it save the interval, pass it on in milliseconds and close this
 * screen.
 */
package com.jalvadex.pigspotter.co.za;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalvadex.common.NetworkHelper;
import com.jalvadex.pigspotter.com.R;

public class MainActivity extends AppCompatActivity
{
    /**
     * Name of the private preferences file. onCreate and doAccept must use the same name so that
     * the saved interval is read back on the next start.
     */
    private final String prefsName = "Interval";
    private EditText intervalInput;

    /**
     * Set only by checkPlayServices, so doAccept can refuse to continue without querying the
     * service again.
     */
    private int playServicesResult = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        intervalInput = (EditText) findViewById(R.id.interval);

        final TextView versionText = (TextView) findViewById(R.id.version);
        // The version label is only informational, so any failure reading the package info leaves
        // the label as the layout defines it.
        try
        {
            versionText.setText("Ver. " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " Google");
        }
        catch (Exception ignored)
        {
        }

        final SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE); // Get application preferences
        // Stored as a string because doAccept saves the raw field text. "15" is shown until a
        // value has been saved once.
        final String interval = prefs.getString("interval", "15");
        intervalInput.setText(interval);
        checkPlayServices();
    }

    /**
     * Checks that Google Play services is available
     */
    private void checkPlayServices()
    {
        playServicesResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (playServicesResult != ConnectionResult.SUCCESS)
        {
            Toast.makeText(MainActivity.this, "Google Play services are either missing, disabled, invalid or the incorrect version. The app will not work.", Toast.LENGTH_LONG).show();
        }
        else
        {
            // Runtime permission requests only exist from API 23. Below that, the permissions
            // granted at install are enough.
            if (Build.VERSION.SDK_INT > 22)
            {
                final String[] permList = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
                boolean isPermOK;
                isPermOK = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
                // The answer arrives in onRequestPermissionsResult under the same request code.
                if (!isPermOK) requestPermissions(permList, 1234);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 1234: // Location Permission
            {
                // An empty result array, which Android returns when the request is cancelled,
                // counts as a refusal and closes the activity.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    Toast.makeText(MainActivity.this, "Location permissions were granted.", Toast.LENGTH_LONG).show();
                }
                else
                {
                    finish();
                }
                break;
            }
        }
    }

    /**
     * The View parameter matches a layout onClick handler. The checks run in a fixed order: Play
     * services, location providers, interval, then network. Each failure shows a toast and stops
     * there.
     */
    public void doAccept(View v)
    {
        if (playServicesResult != ConnectionResult.SUCCESS)
        {
            Toast.makeText(MainActivity.this, "Google Play services are either missing, disabled, invalid or the incorrect version. The app will not work.", Toast.LENGTH_LONG).show();
            return;
        }

        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsIsEnabled = false;
        boolean networkLocationIsEnabled = false;

        // Each provider is queried inside its own try, so an exception from one still lets the
        // other count. One enabled provider is enough to continue.
        if (locationManager != null)
        {
            try
            {
                gpsIsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            catch (Exception ignored)
            {
            }
        }

        try
        {
            if (locationManager != null) networkLocationIsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch (Exception ignored)
        {
        }

        if (!gpsIsEnabled && !networkLocationIsEnabled)
        {
            Toast.makeText(MainActivity.this, "Location services are disabled on your device. The Pig Spotter app requires that location services be enabled.", Toast.LENGTH_LONG).show();
        }
        else
        {
            // The checks are chained so that parseInt only sees text of one to three characters.
            // For example, "150" passes the length test and fails the range test, while "1000"
            // already fails on length.
            if (intervalInput.getText().toString().length() == 0)
            {
                Toast.makeText(MainActivity.this, "Please provide a GPS polling interval.", Toast.LENGTH_LONG).show();
            }
            else if (intervalInput.getText().toString().length() > 3)
            {
                Toast.makeText(MainActivity.this, "The GPS polling interval must be between 5 and 120 seconds.", Toast.LENGTH_LONG).show();
            }
            else if (Integer.parseInt(intervalInput.getText().toString()) < 5 || Integer.parseInt(intervalInput.getText().toString()) > 120)
            {
                Toast.makeText(MainActivity.this, "The GPS polling interval must be between 5 and 120 seconds.", Toast.LENGTH_LONG).show();
            }
            else
            {
                // Nothing is saved unless the device is online, so a refused attempt leaves the
                // previously stored interval in place.
                if (NetworkHelper.isOnline(MainActivity.this))
                {
                    final SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("interval", intervalInput.getText().toString()); // Save GPS polling interval
                    editor.apply();

                    final Intent intent = new Intent(MainActivity.this, PSActivity.class);
                    // The value is sent as a long in milliseconds. An entry of "30" becomes 30000.
                    intent.putExtra("pollInterval", Long.parseLong(intervalInput.getText().toString()) * 1000); // Provide the GPS polling interval to the PSActivity.
                    startActivity(intent);
                    // Finishing removes this screen, so pressing back in PSActivity does not
                    // return here.
                    finish();
                }
                else
                {
                    Toast.makeText(MainActivity.this, "An active Internet connection is required for Pig Spotter to work correctly.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void doReject(View v)
    {
        finish();
    }

    /**
     * Method to show message to user to exit Pig Spotter
     */
    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is never called. The activity ends only through finish() in the Yes
        // button's listener.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit Pig Spotter");
        builder.setMessage("Are you sure that you want to exit Pig Spotter?");
        builder.setIcon(R.drawable.quest);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                finish();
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
