// Stand-in for Google Play services location: a listener on Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationListener;

public abstract class LocationCallback implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
        onLocationResult(new LocationResult(location));
    }

    public void onLocationResult(LocationResult result) {
    }
}
