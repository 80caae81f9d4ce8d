// Stand-in for Google Play services' LocationCallback (fused location): gets the fixes that
// FusedLocationProviderClient.requestLocationUpdates delivers.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
