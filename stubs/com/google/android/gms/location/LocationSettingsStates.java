// Stand-in for Google Play services' LocationSettingsStates: no state is read from it here.
package com.google.android.gms.location;

public class LocationSettingsStates {
}
