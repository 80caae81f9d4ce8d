/*
 * Handles the result of a last-known-location lookup. A known fix is stored on the activity and
 * the map camera jumps to it at zoom 18. A null fix instead starts high-accuracy location updates
 * through the activity's fused client, using a callback built around this listener. A failed task
 * does nothing.
 */
package ro.elvivio.tractariauto

import android.location.Location
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * OnCompleteListener responsible for listening for task completion for receiving
 * the last known location of the device.
 */
internal class DeviceLocationListener(val activity: ClientActivity) :
    OnCompleteListener<Location> {
    override fun onComplete(task: Task<Location>) {
        if (task.isSuccessful) {
            if (task.result != null) {
                // lastLocation is set before the camera move, because the move reads it back with
                // !!.
                activity.lastLocation = task.result
                activity.mMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            activity.lastLocation!!.latitude,
                            activity.lastLocation!!.longitude
                        ), 18.0f
                    )
                )
            } else {
                val locationRequest = LocationRequest()
                with(locationRequest) {
                    interval = Constants.UPDATE_INTERVAL
                    fastestInterval = Constants.FASTEST_INTERVAL
                    priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                }

                // The callback is stored on the activity first, so the instance the activity holds
                // is the one registered below.
                activity.mLocationCallback = LocationResultCallback(this)
                activity.mFusedLocationProviderClient.requestLocationUpdates(
                    locationRequest,
                    activity.mLocationCallback,
                    null
                )
            }
        }
    }

}
