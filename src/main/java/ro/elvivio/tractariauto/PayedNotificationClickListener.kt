/*
 * Handles the positive button of the payment dialog. It marks the request as driver_left and
 * builds a notification body naming the signed-in user. It then reads the request's driver once
 * from the users node and sends him that message. The read is asynchronous, so the dialog is
 * dismissed without waiting for the notification to go out.
 */
package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class PayedNotificationClickListener(val listener: ClientRequestValueListener, val dataSnapshot: DataSnapshot) : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            listener.activity.requestState = "driver_left"
            // Uses the display name, then the phone number, and an empty string when no one is
            // signed in.
            val name = FirebaseAuth.getInstance().run { currentUser?.displayName ?: currentUser?.phoneNumber } ?: ""
            val message = listener.activity.getString(R.string.client_notificationPayedBody, name)
            // The request's own driver is notified, so a screen opened after the dispatch (restart,
            // notification) has him too.
            val driverId = dataSnapshot.child("driverId").getValue(String::class.java) ?: ""
            FirebaseDatabase.getInstance().reference.child(Constants.USERS_DB_REF).child(driverId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(driver: DataSnapshot) {
                        // A missing or unparsable driver record means nothing is sent.
                        val user = driver.getValue(User::class.java) ?: return
                        listener.activity.sendDriverNotification(user, dataSnapshot.key.toString(), message)
                    }

                    override fun onCancelled(databaseError: DatabaseError) {}
                })
            dialog.dismiss()
        }
    }
