/*
 * Handles the first location fix: it stores the fix on the activity, centres the map on it at zoom
 * 18, and then unregisters mLocationCallback so later fixes are ignored. A null result returns
 * before the unregister step, which leaves the callback waiting for the next fix.
 */
package ro.elvivio.tractariauto

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng

internal class LocationResultCallback(private val deviceLocationListener: DeviceLocationListener) :
    LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult?) {
        super.onLocationResult(locationResult)
        if (locationResult == null) {
            return
        }
        deviceLocationListener.activity.lastLocation = locationResult.lastLocation
        deviceLocationListener.activity.mMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    deviceLocationListener.activity.lastLocation!!.latitude,
                    deviceLocationListener.activity.lastLocation!!.longitude
                ), 18f
            )
        )
        // only get the initial location once
        deviceLocationListener.activity.mFusedLocationProviderClient.removeLocationUpdates(
            deviceLocationListener.activity.mLocationCallback
        )
    }
}
