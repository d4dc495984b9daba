/*
 * Takes a single last-known location when built, trying GPS first and then the network provider if
 * GPS is disabled or had no fix; the location is never refreshed afterwards, and canGetLocation
 * tells whether either provider gave one.
 */
package com.dralara.cashcab.onetwoone;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSTracker {
    private Location location;

    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (location == null && manager.isProviderEnabled(provider)) {
                location = manager.getLastKnownLocation(provider);
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Precondition: canGetLocation() is true, since location is null otherwise and both getters
     * would throw NullPointerException.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
