/*
 * Sends a notification with the given message for the activity's current request once the client's
 * token has been read; unlike ClientTokenListener, it does nothing afterwards.
 */
package ro.elvivio.tractariauto

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

class ClientTokenNotifyListener(
    private val activity: DriverActivity,
    private val clientToken: Ref.ObjectRef<String>,
    private val message: String
) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            // An absent or empty token skips the send, and read errors are ignored.
            clientToken.element = dataSnapshot.getValue(String::class.java) ?: ""
            if (clientToken.element.length > 0) {
                activity
                    .sendClientNotification(
                        clientToken.element,
                        activity.requestId,
                        message
                    )
            }
        }
    }
}
