/*
 * Reads a client's request after ClientUserListener has loaded the client, and if the request
 * still waits for a driver, shows the driver a dialog to accept or refuse it. It prices the trip
 * with setRequestCost and adds the addresses and details to the description it shares with
 * ClientUserListener. On acceptance it writes the driver, location, cost, addresses and route
 * string into the request. A refusal goes to RequestDecisionListener.
 */
package ro.elvivio.tractariauto

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class ClientRequestListener(
    private val userListener: ClientUserListener,
    private val user: User
) : ValueEventListener {
    /**
     * Read failures are ignored, so no dialog appears.
     */
    override fun onCancelled(databaseError: DatabaseError) {
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            val request = dataSnapshot.getValue(ClientRequest::class.java) ?: return
            // Only a PENDING_DRIVER request is offered; any other state, including the DRIVER_SET
            // written by the accept button below, ends here silently.
            if (request.state != "PENDING_DRIVER") {
                return
            }
            val origin = LatLng(request.origin.latitude, request.origin.longitude)
            val destination = LatLng(request.destination.latitude, request.destination.longitude)
            val driverLocation = LatLng(
                userListener.activity.lastLocation.latitude,
                userListener.activity.lastLocation.longitude
            )
            // setRequestCost yields the cost, an address pair and a polyline string, and on
            // acceptance these are written to the request unchanged.
            val (cost, address, polylineString) = userListener.activity.setRequestCost(
                origin,
                destination,
                driverLocation,
                user.carType
            )
            val (startAddress, endAddress) = address
            // Appends to the client's name, phone and car text that ClientUserListener put in the
            // shared holder.
            userListener.description.element += "Locatia clientului: " + startAddress +
                    "\nDestinatia clientului: " + endAddress +
                    "\nDetalii: " + request.details
            userListener.activity.mMaterialStyledDialog = MaterialStyledDialog.Builder(userListener.activity)
                .setTitle(R.string.driver_acceptRequestTitle)
                .setDescription(userListener.description.element ?: "null")
                .setStyle(Style.HEADER_WITH_TITLE)
                .setCancelable(false)
                .autoDismiss(false)
                .setPositiveText(R.string.driver_acceptRequestPositive)
                .setNegativeText(R.string.driver_acceptRequestNegative)
                .onPositive { dialog, _ ->
                    val auth = FirebaseAuth.getInstance()
                    // The occupied flag is skipped when no user is signed in, whereas the driverId
                    // write below asserts a current user and throws without one.
                    auth.uid?.let { uid ->
                        userListener.activity.mFirebaseDatabase.reference.child("users").child(uid)
                            .child("occupied").setValue(true)
                    }
                    // Each field is a separate write, so a reader of the request can see the new
                    // state before the cost and addresses arrive.
                    userListener.requestReference.child("state").setValue("DRIVER_SET")
                    userListener.requestReference.child("driverId")
                        .setValue(FirebaseAuth.getInstance().currentUser!!.uid)
                    userListener.requestReference.child("driverLocation")
                        .setValue(
                            LatLng(
                                userListener.activity.lastLocation.latitude,
                                userListener.activity.lastLocation.longitude
                            )
                        )
                    userListener.requestReference.child("cost").setValue(cost)
                    userListener.requestReference.child("startAddress").setValue(startAddress)
                    userListener.requestReference.child("endAddress").setValue(endAddress)
                    userListener.requestReference.child("polylineString").setValue(polylineString)
                    val requestDetailsTextView =
                        userListener.activity.findViewById<TextView>(R.id.textView_driver_requestDetails)
                    // The full description stays on the driver screen after the dialog closes.
                    requestDetailsTextView.text = userListener.description.element
                    dialog.dismiss()
                    val driverProgressBar =
                        userListener.activity.findViewById<ProgressBar>(R.id.progressBar_driver)
                    // The spinner and the long toast ask the driver to wait for the client's
                    // payment confirmation; nothing here hides the spinner again.
                    driverProgressBar.visibility = View.VISIBLE
                    Toast.makeText(
                        userListener.activity,
                        "Asteapta confirmarea platii de catre client!",
                        Toast.LENGTH_LONG
                    ).show()
                }
                .onNegative(RequestDecisionListener(userListener.activity, userListener.requestReference))
                .build()
            if (!userListener.activity.mMaterialStyledDialog.isShowing) {
                userListener.activity.mMaterialStyledDialog.show()
            }
        }
    }
}
