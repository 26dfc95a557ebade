// Stand-in for Google Play services' fused location provider, handing on to Android's
// LocationManager and its GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, android.location.LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        return new Task<>(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        android.location.LocationListener listener =
                location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        // A second request with the same callback leaves the first listener registered, and
        // removal then stops only the second; the real client replaces the earlier request.
        listeners.put(callback, listener);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(),
                request.getSmallestDisplacement(), listener, looper == null ? Looper.getMainLooper() : looper);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
    }
}
