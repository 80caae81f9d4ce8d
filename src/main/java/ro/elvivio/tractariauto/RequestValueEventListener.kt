/*
 * Reads the request keyed by driverActivity.requestId from a snapshot of requests and drives the
 * driver screen from its state. Each snapshot may draw the route and markers, switch buttons, move
 * the camera or show a modal dialog, while PENDING_DRIVER instead reads the client's user record
 * through ClientUserListener. PAYMENT_DECLINED and COMPLETED first set the driver's occupied flag
 * to false and build their dialog only after that write completes. Each dialog is kept in
 * driverActivity.mMaterialStyledDialog, and isDialogShowing stops a repeated snapshot in the same
 * state from opening a second one. The dialogs' positive buttons either reset the driver or write
 * PENDING back to the request.
 */
package ro.elvivio.tractariauto

import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

class RequestValueEventListener(private val driverActivity: DriverActivity) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {

        // A missing child or one that cannot be mapped gives null from getValue, and the listener
        // then returns before touching any view.
        val clientRequest = dataSnapshot.child(driverActivity.requestId)
                .getValue(ClientRequest::class.java) ?: return

        val origin = LatLng(clientRequest.origin.latitude, clientRequest.origin.longitude)

        val destination = LatLng(clientRequest.destination.latitude, clientRequest.destination.longitude)

        // The polyline options are built once, from the first snapshot carrying a non-empty
        // encoded route; later snapshots keep them even if the string changes.
        if (clientRequest.polylineString.isNotEmpty()
                && driverActivity.polylineOptions == null) {
            driverActivity.initializePolylineOptions(clientRequest.polylineString)
        }

        // In either active state, setRequestDetails is skipped while the details TextView is
        // already VISIBLE, so repeated snapshots do not fill it again.
        if (arrayOf("PENDING", "PENDING_DESTINATION").contains(clientRequest.state)) {
            val requestDetails = driverActivity.findViewById<TextView>(R.id.textView_driver_requestDetails)
            if (requestDetails.visibility != VISIBLE) {
                driverActivity.setRequestDetails()
            }
        }

        // A state with no branch below changes nothing beyond the steps above.
        when (clientRequest.state) {

            "PENDING_DRIVER" -> driverActivity.mFirebaseDatabase.reference.child("users")
                    .child(driverActivity.clientId)
                    .addListenerForSingleValueEvent(ClientUserListener(driverActivity, Ref.ObjectRef(),
                            dataSnapshot.ref.child(driverActivity.requestId)))

            "PAYMENT_DECLINED" -> {

                // The wait for payment is over here, so the spinner is hidden before the occupied
                // write starts.
                driverActivity.findViewById<ProgressBar>(R.id.progressBar_driver).visibility = GONE

                val uid = FirebaseAuth.getInstance().uid

                // With no signed-in user the let block is skipped, so neither is occupied cleared
                // nor the dialog shown.
                uid?.let {
                    // The dialog is built only inside the completion callback, which runs whether
                    // the write succeeded or failed.
                    driverActivity.mFirebaseDatabase.reference.child("users")
                            .child(uid)
                            .child("occupied")
                            .setValue(false)
                            .addOnCompleteListener {
                                // The dialog of an earlier snapshot in this state may still show.
                                if (driverActivity.isDialogShowing) return@addOnCompleteListener

                                // Not cancelable and not auto-dismissed, the dialog closes only
                                // through its positive button, which dismisses it and resets the
                                // driver.
                                driverActivity.mMaterialStyledDialog = MaterialStyledDialog.Builder(driverActivity)
                                        .setTitle(R.string.driver_paymentCanceledTitle)
                                        .setDescription(R.string.deriver_paymentCanceledDescription)
                                        .setStyle(Style.HEADER_WITH_TITLE)
                                        .setCancelable(false)
                                        .autoDismiss(false)
                                        .setPositiveText(R.string.driver_paymentCanceledPositive)
                                        .onPositive { dialog, _ ->
                                            dialog.dismiss()
                                            driverActivity.resetDriver()
                                        }
                                        .build()

                                if (!driverActivity.mMaterialStyledDialog.isShowing)
                                    driverActivity.mMaterialStyledDialog.show()

                            }
                }

            }

            "PAYMENT_MADE" -> {

                driverActivity.findViewById<ProgressBar>(R.id.progressBar_driver).visibility = GONE
                // The dialog of an earlier snapshot in this state may still show.
                if (driverActivity.isDialogShowing) return

                // Here the positive button writes PENDING to the request's state, the branch
                // handled further below, and dismisses the dialog without waiting for that write.
                driverActivity.mMaterialStyledDialog = MaterialStyledDialog.Builder(driverActivity)
                        .setTitle(R.string.driver_paymentMadeTitle)
                        .setDescription(R.string.driver_paymentMadeDescription)
                        .setStyle(Style.HEADER_WITH_TITLE)
                        .setCancelable(false)
                        .autoDismiss(false)
                        .setPositiveText(R.string.driver_paymentMadePositive)
                        .onPositive { dialog, _ ->
                            dataSnapshot.ref.child(driverActivity.requestId).child("state").setValue("PENDING")
                            dialog.dismiss()
                        }
                        .build()

                if (!driverActivity.mMaterialStyledDialog.isShowing)
                    driverActivity.mMaterialStyledDialog.show()
            }

            "PENDING" -> {

                // PENDING shows the arrived-at-client button; PENDING_DESTINATION later hides it
                // and shows the complete-request button instead.
                driverActivity.findViewById<Button>(R.id.button_driver_arrivedAtClient).visibility = VISIBLE

                driverActivity.addPolyline()

                // Both markers use the origin and destination built at the top from the request's
                // coordinates.
                driverActivity.addMarkers(origin, destination)

                // The camera centres on the driver's last location at zoom 17, not on the
                // request's origin. Before the first fix (a restored request) getLastKnownLocation
                // centres it later.
                if (driverActivity.hasLastLocation) {
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(driverActivity.lastLocation.latitude,
                        driverActivity.lastLocation.longitude), 17f)

                driverActivity.mMap.animateCamera(cameraUpdate)
                }

            }

            "PENDING_DESTINATION" -> {

                // The complete button is enabled as well as shown, so it can be pressed as soon as
                // the request reaches PENDING_DESTINATION.
                driverActivity.findViewById<Button>(R.id.button_driver_completeRequest).isEnabled = true

                driverActivity.findViewById<Button>(R.id.button_driver_arrivedAtClient).visibility = GONE

                driverActivity.findViewById<Button>(R.id.button_driver_completeRequest).visibility = VISIBLE

                driverActivity.addPolyline()

                driverActivity.addMarkers(origin, destination)

                // Once the client has been picked up the client marker is removed; the ?. skips
                // this when clientMarker is null.
                driverActivity.clientMarker?.remove()

                // Same camera rule as PENDING: nothing moves until a last location exists.
                if (driverActivity.hasLastLocation) {
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(driverActivity.lastLocation.latitude,
                        driverActivity.lastLocation.longitude), 17f)

                driverActivity.mMap.animateCamera(cameraUpdate)
                }

            }

            "COMPLETED" -> {

                val uid = FirebaseAuth.getInstance().uid

                uid?.let {

                    // Same flow as PAYMENT_DECLINED: occupied is cleared first, and the completion
                    // dialog is built only after that write finishes and only for a signed-in
                    // user.
                    driverActivity.mFirebaseDatabase.reference.child("users")
                            .child(uid)
                            .child("occupied")
                            .setValue(false)
                            .addOnCompleteListener {
                                // The dialog of an earlier snapshot in this state may still show.
                                if (driverActivity.isDialogShowing) return@addOnCompleteListener

                                driverActivity.mMaterialStyledDialog = MaterialStyledDialog.Builder(driverActivity)
                                        .setTitle(R.string.driver_requestCompletedTitle)
                                        .setDescription(R.string.driver_requestCompletedDescription)
                                        .setStyle(Style.HEADER_WITH_TITLE)
                                        .setCancelable(false)
                                        .autoDismiss(false)
                                        .setPositiveText(R.string.driver_requestCompletedPositive)
                                        .onPositive { dialog, _ ->
                                            dialog.dismiss()
                                            // The reset waits for the driver's tap on the positive
                                            // button, not for the request reaching COMPLETED.
                                            driverActivity.resetDriver()
                                        }
                                        .build()

                                if (!driverActivity.mMaterialStyledDialog.isShowing)
                                    driverActivity.mMaterialStyledDialog.show()
                            }
                }
            }

        }
    }


    /**
     * Read errors such as a permission denial are ignored, leaving the screen as it was.
     */
    override fun onCancelled(databaseError: DatabaseError) {

    }

}
