/*
 * Reacts to every change of the client's request record in Firebase by reading it as a
 * ClientRequest and steering ClientActivity's map, dialogs and driver search from its state
 * string. Before the per-state branch, it does a few one-time steps, each only when its result is
 * still missing: it attaches driver tracking, loads the driver's details, prepares the route
 * polyline and copies the cost into the activity. The PENDING and PENDING_DESTINATION states
 * update the map. COMPLETED, NO_DRIVER, DRIVER_SET and the payment states open a non-cancelable
 * dialog whose button callbacks get this listener. PENDING_DRIVER and NEXT_DRIVER work through the
 * activity's driver lists. The activity's requestState string is written here and read back in the
 * DRIVER_SET check.
 */
package ro.elvivio.tractariauto

import android.view.View
import android.widget.TextView
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.skyfishjy.library.RippleBackground
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking


/**
 * Keeps the activity that every branch reads and writes; as a ValueEventListener, its onDataChange
 * runs again on each write to the record, including the writes this class makes.
 */
class ClientRequestValueListener(val activity: ClientActivity) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // A snapshot that yields no ClientRequest, such as a removed record, ends the call with
        // nothing changed.
        val ongoingRequest = dataSnapshot.getValue(ClientRequest::class.java) ?: return
        val destinationLatLng = LatLng(ongoingRequest.destination.latitude, ongoingRequest.destination.longitude)
        val originLatLng = LatLng(ongoingRequest.origin.latitude, ongoingRequest.origin.longitude)
        // If a driver was set, get their marker in the map
        if(ongoingRequest.driverId.isNotEmpty() && (ongoingRequest.state == "PENDING" || ongoingRequest.state == "PENDING_DESTINATION"))
        {
            // Attached only while mDriverLocationEventListener is null, so repeated snapshots in
            // these states add no second listener.
            if(activity.mDriverLocationEventListener == null) activity.attachDriverLocationEventListener(ongoingRequest)
            // The details view's visibility acts as the flag: details are fetched only while it is
            // still GONE.
            val driverDetailsHidden = activity.findViewById<TextView>(R.id.textView_client_driverDetails).visibility == View.GONE
            if(driverDetailsHidden) activity.getDriverDetails(ongoingRequest.driverId)
        }
        // Draw polyline from origin to destination if it doesn't already exist
        if(ongoingRequest.polylineString.isNotEmpty() && activity.polylineOptions == null)
            // A null polylineOptions means the route string was not decoded yet; once set, later
            // snapshots reuse it.
            activity.initializePolylineOptions(ongoingRequest.polylineString)
        // Populate cost variable in activity
        if(ongoingRequest.cost != 0.0) activity.price = ongoingRequest.cost.toString()

        // Any state not listed here falls through and does nothing.
        when (ongoingRequest.state) {
            "PENDING" -> GlobalScope.launch {
                // The route work runs in RouteCoroutine off this callback; it gets the listener to
                // reach the activity.
                RouteCoroutine(this@ClientRequestValueListener, originLatLng, destinationLatLng, ongoingRequest).execute()
            }
            "PENDING_DESTINATION" -> { // keep track of the driver's location
                activity.addMarkers(originLatLng, destinationLatLng) //Add destination marker in the map
                activity.addPolyline() //Add polyline in the map from client origin to destination
                // The client marker is removed only if one was set, because of the safe call.
                activity.clientMarker?.remove() //Delete client-related marker
            }
            "COMPLETED" -> {
                //Ask the user to enter a friendly feedback on the trip that was just finished.
                val driverListenerRemoved = GlobalScope.async { RemoveDriverListenerCoroutine(this@ClientRequestValueListener).execute(); 0 }
                // The driver listener removal runs asynchronously, and its Deferred (it yields 0
                // once execute() returns) is handed to both button callbacks together with this
                // listener.
                activity.mMaterialStyledDialog = MaterialStyledDialog.Builder(activity)
                    .setTitle(R.string.client_requestCompletedTitle)
                    .setDescription(R.string.client_requestCompletedDescription)
                    .setStyle(Style.HEADER_WITH_TITLE)
                    .setCancelable(false)
                    .autoDismiss(false)
                    .setNeutralText(R.string.client_requestCompletedNeutral)
                    .onNeutral(ContactUsDialogCallback(this, driverListenerRemoved))
                    .setPositiveText(R.string.client_requestCompletedPositive)
                    .onPositive(ResetClientDialogCallback(this, driverListenerRemoved))
                    .build()
                if (!activity.mMaterialStyledDialog.isShowing) activity.mMaterialStyledDialog.show()
            }
            "PENDING_DRIVER" -> {
                // Marks the activity as searching for a driver; NEXT_DRIVER sets the same value.
                activity.requestState = "pending_driver"
                // With no candidate drivers, the state written as NO_DRIVER fires this listener
                // again and lands in the NO_DRIVER branch.
                if(activity.driversList.isNotEmpty())
                {
                    // The lookups are awaited in a coroutine on the main thread, so this callback
                    // returns at once; the entries are copied, as the drivers listener may change
                    // the map meanwhile.
                    GlobalScope.launch(Dispatchers.Main) {
                        for (driver in activity.driversList.entries.toList())
                        {
                            // Each map key is a driver object with a location, and its value is
                            // that driver's distance.
                            val currentDriver = driver.key
                            // Only entries still at DISTANCE_TO_DRIVER_INIT get a distance lookup; any other
                            // value is left as it is.
                            if(driver.value == Constants.DISTANCE_TO_DRIVER_INIT)
                            {
                                val currentDriverLatLng = LatLng(currentDriver.location.latitude, currentDriver.location.longitude)
                                val originLatLng = LatLng(ongoingRequest.origin.latitude, ongoingRequest.origin.longitude)
                                // The URL is built from the driver's position to the request
                                // origin with the app's distance key, and the HTTP lookup runs in
                                // its own async block while this main-thread coroutine suspends.
                                val distanceToRequest = Distance()
                                val distanceURL = distanceToRequest.getDistanceURL(activity.getString(R.string.google_distance_key), currentDriverLatLng, originLatLng)
                                val distanceDeferred = GlobalScope.async { distanceToRequest.getDistance(distanceURL) }
                                // Each lookup is awaited in turn, so every distance is in place
                                // before the list is sorted.
                                updateDriverDistance(this@ClientRequestValueListener, distanceDeferred, currentDriver)
                            }
                        }
                        // The sorted list is built only while listOfDrivers is empty, so later
                        // runs keep the first ordering and its head.
                        if(activity.listOfDrivers.isEmpty()) activity.listOfDrivers = activity.driversList.toList().sortedWith(DriverDistanceComparator())
                        // Only the first pair's driver is notified, and the snapshot key
                        // identifies the request.
                        activity.sendDriverNotification(activity.listOfDrivers[0].first, dataSnapshot.key.toString(), activity.getString(R.string.client_notificationHelpBody))
                    }
                }
                else
                {
                    // Writing to the request's own state field is what triggers the NO_DRIVER
                    // dialog on the next callback.
                    activity.mRequestsDatabaseReference.child(activity.requestId).child("state").setValue("NO_DRIVER")
                }
            }
            "NO_DRIVER" -> {
                // Leaves the pending_driver state that PENDING_DRIVER and NEXT_DRIVER set.
                activity.requestState = "other_state"
                activity.mMaterialStyledDialog = MaterialStyledDialog.Builder(activity)
                    .setTitle(R.string.client_noDriversTitle)
                    .setDescription(R.string.client_noDriversDescription)
                    .setStyle(Style.HEADER_WITH_TITLE)
                    .setCancelable(false)
                    .autoDismiss(false)
                    .setNeutralText(R.string.client_noDriversNeutral)
                    .onNeutral(ResetClientClickListener(this))
                    .build()
                if(!activity.mMaterialStyledDialog.isShowing) activity.mMaterialStyledDialog.show()
            }
            "NEXT_DRIVER" -> {
                activity.requestState = "pending_driver"
                // The async block returns 0 after DropDriversCoroutine.execute() finishes, so
                // awaiting it marks the drop as done.
                val firstDriverDropped = GlobalScope.async { DropDriversCoroutine(this@ClientRequestValueListener).execute(); 0 }
                // Blocks until the first driver is dropped, so setDriverState sees the rest of
                // the list.
                runBlocking{ setDriverState(this@ClientRequestValueListener, firstDriverDropped, dataSnapshot) }
            }
            "DRIVER_SET" -> {
                // The payment dialog needs every field filled: a driver, non-zero driver
                // coordinates and cost, both addresses and the route. A 0.0 coordinate counts as
                // not yet known. Once requestState is payment_start, further snapshots skip the
                // dialog.
                if (ongoingRequest.driverId.isNotEmpty() && ongoingRequest.driverLocation.latitude != 0.0 && ongoingRequest.driverLocation.longitude != 0.0
                    && ongoingRequest.cost != 0.0 && ongoingRequest.startAddress.isNotEmpty() && ongoingRequest.endAddress.isNotEmpty()
                    && ongoingRequest.polylineString.isNotEmpty() && activity.requestState != "payment_start"
                )
                {
                    // turn off animation and bg
                    activity.findViewById<RippleBackground>(R.id.rippleBg_client).stopRippleAnimation()
                    // The ripple is stopped and then hidden, so the searching animation leaves the
                    // layout.
                    activity.findViewById<RippleBackground>(R.id.rippleBg_client).visibility = View.GONE

                    // set payment alert
                    activity.mMaterialStyledDialog = MaterialStyledDialog.Builder(activity)
                        .setTitle(R.string.client_paymentMethodTitle)
                        .setDescription("Atentie! Dupa efectuarea platii nu veti mai putea anula.\n\nPret: ${ongoingRequest.cost} RON\n")
                        .setStyle(Style.HEADER_WITH_TITLE)
                        .setCancelable(false)
                        .autoDismiss(false)
                        .setNegativeText(R.string.client_paymentMethodNegative)
                        .onNegative(DeclinePaymentCallback(this))
                        .setPositiveText(R.string.client_paymentMethodPositive)
                        .onPositive(PaymentClickCallback(this))
                        .build()

                    if(activity.mMaterialStyledDialog.isShowing)
                        activity.mMaterialStyledDialog.dismiss()
                    else
                    {
                        activity.mMaterialStyledDialog.show()
                    }
                }

            }
            "PAYMENT_DECLINED" -> {
                // Leaves any payment or driver-search state before the reset dialog is shown.
                activity.requestState = "other_state"
                activity.mMaterialStyledDialog = MaterialStyledDialog.Builder(activity)
                    .setTitle(R.string.client_paymentNotMadeTitle)
                    .setDescription(R.string.client_paymentNotMadeDescription)
                    .setStyle(Style.HEADER_WITH_TITLE)
                    .setCancelable(false)
                    .autoDismiss(false)
                    .setPositiveText(R.string.client_paymentNotMadePositive)
                    .onPositive(DismissResetCallback(this))
                    .build()
                if(!activity.mMaterialStyledDialog.isShowing) activity.mMaterialStyledDialog.show()
            }
            "PAYMENT_MADE" -> {
                // Unlike the other branches, this dialog is built and shown in one call, with no
                // isShowing check.
                activity.mMaterialStyledDialog = MaterialStyledDialog.Builder(activity)
                    .setTitle(R.string.client_paymentMadeTitle)
                    .setDescription(R.string.client_paymentMadeDescription)
                    .setStyle(Style.HEADER_WITH_TITLE)
                    .setCancelable(false)
                    .autoDismiss(false)
                    .setPositiveText(R.string.client_paymentMadePositive)
                    .onPositive(PayedNotificationClickListener(this, dataSnapshot))
                    .show()
            }
        }
    }

    override fun onCancelled(databaseError: DatabaseError) { }
}
