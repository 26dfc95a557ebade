// Stand-in for Google Play services' location settings check: satisfied when the device's GPS
// provider is on, else a resolution (turning it on) is required.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Never yields SETTINGS_CHANGE_UNAVAILABLE, which the real check gives when no dialog can
        // fix the settings.
        return new PendingResult<>(new LocationSettingsResult(new Status(
                on ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED)));
    }
}
