/*
 * Takes the result of the driver's last-location request, which is made after arrival is
 * confirmed, stores it on the activity and passes it to saveUserLocation. It then compares that
 * location with the client's position. The client's position comes from the client marker when one
 * exists, or else from the request's stored origin. If the two are within 0.1 by distanceTo, the
 * request state becomes PENDING_DESTINATION.
 */
package ro.elvivio.tractariauto

import android.location.Location
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

internal class LastLocationListener(private val tokenListener: ClientTokenListener) :
    OnCompleteListener<Location> {
    override fun onComplete(task: Task<Location>) {
        // A failed task or a null location leaves everything untouched, so the request does not
        // advance.
        if (task.isSuccessful && task.result != null) {
            val activity = tokenListener.confirmCallback.clickListener.activity
            activity.lastLocation = task.result!!
            val driverLocation = User.LatLng(
                activity.lastLocation.latitude,
                activity.lastLocation.longitude
            )
            activity.saveUserLocation(driverLocation)
            if (activity.clientMarker != null) {
                val clientLocation = User.LatLng(
                    activity.clientMarker!!.position.latitude,
                    activity.clientMarker!!.position.longitude
                )
                val distance: Double = driverLocation.distanceTo(clientLocation)
                // Driver is close enough to the client: move on to the destination
                if (distance <= 0.1) {
                    activity.mRequestsDatabaseReference.child(activity.clientId)
                        .child(activity.requestId)
                        .child("state")
                        .setValue("PENDING_DESTINATION")
                }
            } else {
                // Without a marker, the client's origin is read once from the request, and this
                // callback runs later using the driverLocation captured above.
                activity.mRequestsDatabaseReference.child(activity.clientId)
                    .child(activity.requestId).child("origin")
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(databaseError: DatabaseError) {
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            if (dataSnapshot.exists()) {
                                val clientLocation = dataSnapshot.getValue(
                                    User.LatLng::class.java
                                )
                                val distance: Double = driverLocation.distanceTo(clientLocation!!)
                                // This uses the same threshold as the marker branch, so both
                                // sources lead to the same state change.
                                if (distance <= 0.1) {
                                    activity.mRequestsDatabaseReference.child(activity.clientId)
                                        .child(activity.requestId)
                                        .child("state")
                                        .setValue("PENDING_DESTINATION")
                                }
                            }
                        }
                    })
            }
        }
    }
}
