/*
 * Listens for location-provider changes, connectivity changes and a custom activity-change
 * broadcast, and passes the resulting state to the activity that created the receiver. On a
 * provider or connectivity change it checks both location providers and asks
 * NetworkHelper.isOnline for Internet state. It then calls updateErrorOverlay on PSActivity when
 * target is 1, or updateNetworkError on AddActivity for any other value. The custom action hands
 * its "data" string extra to PSActivity.setMotionState.
 */
package com.jalvadex.pigspotter.co.za;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class ConnectivityReceiver extends BroadcastReceiver {

    private LocationManager locationManager;
    private int target;
    // The activity it is attached to: the host may hand onReceive another context than the
    // activity that registered it.
    private Context attachedContext;

    public ConnectivityReceiver(Context context, int attachedTo) {
        attachedContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        target = attachedTo;
    }

    /**
     * Returns true only when both the GPS and the network providers report enabled, so GPS on with
     * network off gives false. A provider whose query throws counts as disabled.
     */
    private boolean areProvidersEnabled() {
        boolean enabled = true;
        boolean gpsEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        boolean networkEnabled = false;
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!(gpsEnabled && networkEnabled)) {
            enabled = false;
        }
        return enabled;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED") ||
                intent.getAction().matches("android.net.conn.CONNECTIVITY_CHANGE")) {
            boolean providersEnabled = areProvidersEnabled();
            boolean internetEnabled = com.jalvadex.common.NetworkHelper.isOnline(context);
            if (target == 1) {
                ((PSActivity) attachedContext).updateErrorOverlay(providersEnabled, internetEnabled);
            } else {
                ((AddActivity) attachedContext).updateNetworkError(providersEnabled, internetEnabled);
            }
        } else if (intent.getAction().matches("com.jalvadex.pigspotter.co.za.ACTIVITY_CHANGED")) {
            ((PSActivity) attachedContext).setMotionState(intent.getStringExtra("data"));
        }
    }

}
