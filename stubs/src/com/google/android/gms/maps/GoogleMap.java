package com.google.android.gms.maps;

import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map: it keeps its markers, camera, traffic and map type and the listeners
 * the app sets. Drawing is the renderer's part and is not done here.
 */
public class GoogleMap {

    private final Fragment fragment;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean traffic;
    private int mapType = 1;
    /**
     * The adapter and these listeners are only kept; nothing here calls them, unlike a real map
     * under touch.
     */
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener cameraIdleListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapLongClickListener longClickListener;

    GoogleMap(Fragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(markers, options);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The projection over the map view's size (a 256 dp square before it is laid out). */
    public Projection getProjection() {
        View view = fragment.getView();
        float density = fragment.getResources().getDisplayMetrics().density;
        double width = view == null || view.getWidth() == 0 ? 256 : view.getWidth() / density;
        double height = view == null || view.getHeight() == 0 ? 256 : view.getHeight() / density;
        return new Projection(camera, width, height);
    }

    /** Moves the camera, then tells the camera-idle listener. */
    public void moveCamera(CameraUpdate update) {
        // Zoom is not clamped, and the idle listener runs inside moveCamera; Play services clamps
        // zoom to the map's limits and reports idle after the move ends.
        camera = update.apply(camera);
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
    }

    /** Map type: 1 normal, 2 satellite, 3 terrain, 4 hybrid. */
    public void setMapType(int type) {
        mapType = type;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng position);
    }
}
