/*
 * After the payment step ends, marks the request other_state, shows the pending dialog on the UI
 * thread and starts tracking the driver's location.
 */
package ro.elvivio.tractariauto

import com.google.android.gms.maps.model.LatLng

class RouteCoroutine(val listener: ClientRequestValueListener, val locationOrigin: LatLng, val locationDestination: LatLng, val clientRequest: ClientRequest) {
    suspend fun execute() {
        while (listener.activity.requestState == "payment_start") {
            // wait until the payment step is over
        }
        listener.activity.requestState = "other_state"
        listener.activity.runOnUiThread(PendingDialogRunnable(this))
        // Attaches only when none exists, so repeated runs don't stack listeners.
        if (listener.activity.mDriverLocationEventListener == null) {
            listener.activity.attachDriverLocationEventListener(clientRequest)
        }
    }
}
