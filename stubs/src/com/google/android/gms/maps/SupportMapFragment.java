package com.google.android.gms.maps;

import android.support.v4.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the maps fragment. Maps are a renderer, not rebuilt here: its view is a blank map,
 * and its GoogleMap keeps markers, camera and settings, and works out the region the camera shows.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout blank = new FrameLayout(inflater.getContext());
        blank.setBackgroundColor(Color.rgb(232, 245, 233));
        return blank;
    }

    /** Hands the map to the callback. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Called at once, inside getMapAsync; Play services calls back once the map is ready, not
        // within this call.
        callback.onMapReady(map);
    }
}
