/*
 * Receives the client's device token, which is read after arrival is confirmed, and sends the
 * arrival notification when the token is non-empty. It then asks for the driver's last location so
 * that LastLocationListener can decide whether the request moves on.
 */
package ro.elvivio.tractariauto

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

internal class ClientTokenListener(
    val confirmCallback: ArrivedConfirmCallback,
    private val clientToken: Ref.ObjectRef<String>,
    private val message: String
) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            // A null value becomes empty text, which skips the notification but still runs the
            // location check below; a missing snapshot skips both.
            clientToken.element = dataSnapshot.getValue(String::class.java) ?: ""
            if (clientToken.element.length > 0) {
                confirmCallback.clickListener.activity
                    .sendClientNotification(
                        clientToken.element,
                        confirmCallback.clickListener.activity.requestId,
                        message
                    )
            }
            confirmCallback.clickListener.activity.mFusedLocationClient.lastLocation.addOnCompleteListener(
                LastLocationListener(this)
            )
        }
    }
}
