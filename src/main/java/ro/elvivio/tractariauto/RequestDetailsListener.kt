/*
 * Builds the driver's request-details text through two chained one-shot reads. The first read gets
 * the client's User record and appends name, phone and car lines to a shared string holder. Only
 * then does it read the request itself. When the request is in one of three states, it moves the
 * client and destination markers and appends the addresses and details. It then shows the whole
 * text in the details view. Because the holder is a Ref.ObjectRef passed in by the caller, text
 * already in it is kept and the new lines follow it.
 */
package ro.elvivio.tractariauto

import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.collections.listOf
import kotlin.jvm.internal.Ref

class RequestDetailsListener(val activity: DriverActivity,
                             val description: Ref.ObjectRef<String>) : ValueEventListener {
    override fun onCancelled(databaseError: DatabaseError) {

    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            val user = dataSnapshot.getValue(User::class.java)

            if (user != null) {

                // A null or empty holder is set to "", so the append below starts from an empty
                // string; a non-empty holder keeps its text and the client lines are added after
                // it.
                if (description.element.isNullOrEmpty()) description.element = ""

                // Each field sits on its own line, and the block ends with a newline, so the
                // request lines appended later start on a fresh line.
                description.element += "Nume client: ${user.name}" +
                        "\nTelefon: ${user.phone}" +
                        "\nNr.masina: ${user.carNo}" +
                        "\nTip masina: ${user.carType}" +
                        "\n"

                // This read is started only after a User was found, so request details never
                // appear without the client block before them.
                activity.mRequestsDatabaseReference
                        .child(activity.clientId)
                        .child(activity.requestId)
                        .addListenerForSingleValueEvent(object: ValueEventListener {
                            override fun onCancelled(databaseError: DatabaseError) {

                            }

                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    val requestDetails = dataSnapshot.getValue(ClientRequest::class.java)

                                    if (requestDetails != null)
                                        // Only these three states place markers and show the text;
                                        // for any other state, such as COMPLETED, the map and view
                                        // stay unchanged, even though the client lines were
                                        // already appended to the holder.
                                        if (listOf("PAYMENT_MADE",
                                                        "PENDING",
                                                        "PENDING_DESTINATION").contains(requestDetails.state)) {

                                            var locationSetOrigin = LatLng(requestDetails.origin.latitude, requestDetails.origin.longitude)
                                            // The old marker is removed before the new one is
                                            // added, so repeated calls leave a single client
                                            // marker; the null-safe call covers the first call,
                                            // when none exists yet.
                                            activity.clientMarker?.remove()
                                            activity.clientMarker = activity.mMap.addMarker(MarkerOptions().position(locationSetOrigin).title("CLIENT"))

                                            var locationSetDestination = LatLng(requestDetails.destination.latitude, requestDetails.destination.longitude)
                                            activity.destinationMarker?.remove()
                                            activity.destinationMarker = activity.mMap.addMarker(MarkerOptions().position(locationSetDestination).title("DESTINATIE"))

                                            // This block has no trailing newline, so it ends the
                                            // text.
                                            description.element += "Locatia clientului: ${requestDetails.startAddress}" +
                                                    "\nDestinatia clientului: ${requestDetails.endAddress}" +
                                                    "\nDetalii: ${requestDetails.details}"

                                            // The view gets the whole accumulated holder,
                                            // including any text it held before this listener ran.
                                            activity.findViewById<TextView>(R.id.textView_driver_requestDetails).text =  description.element
                                            activity.findViewById<TextView>(R.id.textView_driver_requestDetails).visibility = View.VISIBLE
                                        }
                                }
                            }

                        })


            }

        }
    }
}
