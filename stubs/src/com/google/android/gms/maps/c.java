package com.google.android.gms.maps;

import android.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map (shrunk name c): it keeps its markers, camera, traffic and map type and
 * the listeners the app sets. Drawing is the renderer's part and is not done here.
 */
public class c {

    private final Fragment fragment;
    private final List<com.google.android.gms.maps.model.c> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean traffic;
    private int mapType = 1;
    private a infoWindowAdapter;
    private b cameraIdleListener;
    private c_2 infoWindowClickListener;
    private d longClickListener;

    c(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Adds a marker. */
    public com.google.android.gms.maps.model.c a(MarkerOptions options) {
        return new com.google.android.gms.maps.model.c(markers, options);
    }

    /** The camera position. */
    public CameraPosition a() {
        return camera;
    }

    /** The projection over the map view's size (a 256 dp square before it is laid out). */
    public Projection b() {
        View view = fragment.getView();
        float density = fragment.getResources().getDisplayMetrics().density;
        double width = view == null || view.getWidth() == 0 ? 256 : view.getWidth() / density;
        double height = view == null || view.getHeight() == 0 ? 256 : view.getHeight() / density;
        return new Projection(camera, width, height);
    }

    /** Moves the camera, then tells the camera-idle listener. */
    public void a(CameraUpdate update) {
        camera = update.apply(camera);
        if (cameraIdleListener != null) {
            cameraIdleListener.n_();
        }
    }

    /** Traffic layer on or off. */
    public void a(boolean enabled) {
        traffic = enabled;
    }

    /** Map type: 1 normal, 2 satellite, 3 terrain, 4 hybrid. */
    public void a(int type) {
        mapType = type;
    }

    public void a(a adapter) {
        infoWindowAdapter = adapter;
    }

    public void a(b listener) {
        cameraIdleListener = listener;
    }

    public void a(c_2 listener) {
        infoWindowClickListener = listener;
    }

    public void a(d listener) {
        longClickListener = listener;
    }

    /** Info-window adapter: a(marker) the window's contents, b(marker) the whole window. */
    public interface a {
        View a(com.google.android.gms.maps.model.c marker);

        View b(com.google.android.gms.maps.model.c marker);
    }

    /** Camera-idle listener. */
    public interface b {
        void n_();
    }

    /** Info-window-click listener. */
    public interface c_2 {
        void a(com.google.android.gms.maps.model.c marker);
    }

    /** Long-click listener. */
    public interface d {
        void a(LatLng position);
    }
}
