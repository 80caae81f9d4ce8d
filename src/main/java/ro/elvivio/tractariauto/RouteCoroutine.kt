package ro.elvivio.tractariauto

import com.google.android.gms.maps.model.LatLng

class RouteCoroutine(val outer: RequestValueListener, val locationOrigin: LatLng, val locationDestination: LatLng, val clientRequest: ClientRequest) {
    suspend fun execute() {
        // Nothing below runs until requestState leaves payment_start.
        while (outer.activity.requestState == "payment_start") {
            // wait until the payment step is over
        }
        outer.activity.requestState = "other_state"
        outer.activity.runOnUiThread(PendingDialogRunnable(this))
        // Attaches a driver location listener only if none is set yet.
        if (outer.activity.mDriverLocationEventListener == null) {
            outer.activity.attachDriverLocationEventListener(clientRequest)
        }
    }
}
