// Stand-in for Google Play services location: fixes come from Android's LocationManager (GPS provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final LocationManager mLocationManager;

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        return new Task<>(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // Only GPS-provider fixes are delivered here, unlike Play services, which fuses several
        // sources.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, callback, looper);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        mLocationManager.removeUpdates(callback);
    }
}
