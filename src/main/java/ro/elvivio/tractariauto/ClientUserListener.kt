/*
 * Loads the client's user record and starts the request description with the client's name, phone
 * and car details. It then reads the matching request once and passes the user to
 * ClientRequestListener, which finishes the description.
 */
package ro.elvivio.tractariauto

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

class ClientUserListener(
    val activity: DriverActivity,
    val description: Ref.ObjectRef<String?>,
    val requestReference: DatabaseReference
) : ValueEventListener {
    override fun onCancelled(databaseError: DatabaseError) {
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            val user = dataSnapshot.getValue(User::class.java) ?: return
            // A null holder is reset to empty text so the appended text does not begin with the
            // word null; existing text is kept and appended to.
            if (description.element.isNullOrEmpty()) {
                description.element = ""
            }
            description.element += "Nume client: " + user.name +
                    "\nTelefon: " + user.phone +
                    "\nNr.masina: " + user.carNo +
                    "\nTip masina: " + user.carType + "\n"
            activity.mRequestsDatabaseReference.child(activity.clientId)
                .child(activity.requestId)
                .addListenerForSingleValueEvent(ClientRequestListener(this, user))
        }
    }
}
