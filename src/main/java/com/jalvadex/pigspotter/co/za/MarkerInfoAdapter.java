/*
 * Supplies the map with a custom info window for markers. It uses a single layout inflated in the
 * constructor and refills that layout for each marker from the marker's title and snippet.
 */
package com.jalvadex.pigspotter.co.za;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.jalvadex.pigspotter.com.R;

/**
 * Fills one shared info-window view for every marker. getInfoWindow returns it and getInfoContents
 * returns null.
 */
public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Index 0 has no counterpart in SpotAdapter's icon array. Indices 1 to 5 hold the same five
     * drawables, in the same order, as SpotAdapter's indices 0 to 4.
     */
    private final int[] markerIcons = {R.drawable.me, R.drawable.speed, R.drawable.camera,
                                        R.drawable.block, R.drawable.crime, R.drawable.accident};
    private final View windowView;

    MarkerInfoAdapter(Context context) {
        windowView = LayoutInflater.from(context).inflate(R.layout.custom_info_window, null);
    }

    // The marker's snippet holds "<icon index>---<text>"
    private void fillWindow(Marker marker, View view) {
        // A snippet such as "2---Some text" splits into ["2", "Some text"], which selects the
        // camera drawable and sets "Some text" as the body. A snippet without "---", or one with a
        // non-numeric or out-of-range index, throws.
        String[] items = marker.getSnippet().split("---");
        int index = Integer.parseInt(items[0]);
        ImageView imageView = view.findViewById(R.id.icon);
        imageView.setImageResource(markerIcons[index]);
        String title = marker.getTitle();
        TextView textView = view.findViewById(R.id.title);
        textView.setText(title);
        textView = view.findViewById(R.id.snippet);
        textView.setText(items[1]);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        fillWindow(marker, windowView);
        return windowView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
