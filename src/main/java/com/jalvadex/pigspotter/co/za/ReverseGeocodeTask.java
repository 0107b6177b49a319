/*
 * Turns a latitude and longitude into a one-line address off the UI thread and returns it to the
 * activity that started the task. lookupAddress first asks the platform Geocoder, and if that
 * yields nothing it queries a web geocoding proxy over HTTP. deliverAddress then calls
 * PSActivity.onSpotAdded when target is 1, or AddActivity.submitSpot when it is 2. The activity is
 * held weakly, and if it has been collected by delivery time the address is dropped.
 */
package com.jalvadex.pigspotter.co.za;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReverseGeocodeTask extends AsyncTask<Void, Void, String> {

    private final double latitude;
    private final double longitude;
    private final int target;
    private WeakReference<Context> contextRef;

    ReverseGeocodeTask(Context context, double latitude, double longitude, int attachedTo) {
        contextRef = new WeakReference<>(context);
        this.latitude = latitude;
        this.longitude = longitude;
        this.target = attachedTo;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return lookupAddress();
    }

    @Override
    protected void onPostExecute(String s) {
        deliverAddress(s);
    }

    /**
     * "Unknown address" acts as a sentinel. Every Geocoder path that finds nothing, or that
     * throws, leaves it in place, and only that exact string triggers the web lookup. If the web
     * lookup also fails, the method returns the sentinel.
     */
    protected String lookupAddress() {
        String address = "Unknown address";
        try {
            // contextRef.get() is dereferenced here on the background thread. If the activity is
            // gone, the resulting exception is caught below and the web lookup runs instead.
            Geocoder geo = new Geocoder(contextRef.get().getApplicationContext(), Locale.getDefault());
            List<Address> addresses = geo.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                int indices = addresses.get(0).getMaxAddressLineIndex();
                if (indices != -1) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= indices; i++) {
                        sb.append(addresses.get(0).getAddressLine(i)).append(", ");
                    }
                    address = sb.substring(0, sb.length() - 2);
                } else {
                    address = "Unknown address";
                }
            } else {
                address = "Unknown address";
            }
        } catch (Exception e) {

        }
        // Falls back to the web geocoding proxy when the device geocoder finds nothing
        if (address.equals("Unknown address")) {
            HttpURLConnection urlConnection = null;
            try {
                // The coordinates are appended using Double.toString, so latitude -33.9 and
                // longitude 18.4 produce the query value "-33.9,18.4".
                URL url = new URL("http://geocode-proxy.example/AJAXProxy1.php?crit=" + latitude + "," + longitude);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                StringBuilder json = new StringBuilder();
                while((line = bufferedReader.readLine()) != null) {
                    json.append(line);
                }
                bufferedReader.close();
                String jsonString = json.toString();
                try {
                    JSONObject results = new JSONObject(jsonString);
                    // Only a "status" of "OK" is used, and then only the first result's
                    // "formatted_address". Any other status, a missing key or an empty results
                    // array throws into the inner catch or skips the assignment, and either way
                    // the sentinel is kept.
                    if (results.get("status").equals("OK")) {
                        JSONArray tokens = results.getJSONArray("results");
                        address = tokens.getJSONObject(0).get("formatted_address").toString();
                    }
                } catch (Exception ignore) {

                }
            } catch (Exception ignore) {
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return address;
    }

    /**
     * Runs on the UI thread. The context must be the activity class that matches target, or the
     * cast throws. Nothing is delivered once the activity is gone.
     */
    protected void deliverAddress(String address) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // Any other target value delivers nothing.
        if (target == 1) {
            ((PSActivity) context).onSpotAdded(address);
        } else if (target == 2) {
            ((AddActivity) context).submitSpot(address);
        }
    }

}
