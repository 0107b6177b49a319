/*
 * Runs one HTTP GET off the UI thread and hands the response body to a callback on the activity
 * that started it. doInBackground calls download with the URL as its first argument. onPostExecute
 * then passes the text to deliverResult, which chooses the activity class and method from the type
 * code fixed at construction (1 to 7). The activity is held through a WeakReference, so a request
 * that is still running does not keep it alive.
 */
package com.jalvadex.pigspotter.co.za;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Void, String> {

    private final int type;
    private WeakReference<Context> contextRef;

    DownloadTask(Context context, int type) {
        contextRef = new WeakReference<>(context);
        this.type = type;
    }

    @Override
    protected String doInBackground(String... strings) {
        return download(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }

    /**
     * Reads the whole body line by line and joins the lines with no separator, so line breaks are
     * dropped. Any exception, such as a malformed URL, a failed connection or an error status that
     * makes getInputStream throw, is swallowed and the result stays the empty string. A body with
     * no lines also gives the empty string.
     */
    protected String download(String... strings) {
        HttpURLConnection urlConnection = null;
        String result = "";
        try {
            URL url = new URL(strings[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            StringBuilder json = new StringBuilder();
            while((line = bufferedReader.readLine()) != null) {
                json.append(line);
            }
            bufferedReader.close();
            result = json.toString();
        } catch (Exception ignore) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Runs on the UI thread. The context must be the activity class that matches type, or the cast
     * throws. Nothing is delivered once the activity is gone.
     */
    protected void deliverResult(String response) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // A type code outside 1 to 7 matches no branch, so nothing is delivered.
        if (type == 1) {
            ((PSActivity) context).onSpotShared(response);
        } else if (type == 2) {
            ((PSActivity) context).onSpotsLoaded(response);
        } else if (type == 3) {
            ((AddActivity) context).onSpotShared(response);
        } else if (type == 4) {
            ((AddActivity) context).onSpotsLoaded(response);
        } else if (type == 5) {
            ((MySpotsActivity) context).onSpotsLoaded(response);
        } else if (type == 6) {
            ((MySpotsActivity) context).onDeleteResult(response);
        } else if (type == 7) {
            ((MoreInfoActivity) context).showSpotDetails(response);
        }
    }

}
