package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot

class PayedNotificationClickListener(val outer: RequestValueListener, val dataSnapshot: DataSnapshot) : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            outer.activity.requestState = "driver_left"
            // Uses the display name, else the phone number, else an empty string when no user is
            // signed in.
            val name = FirebaseAuth.getInstance().run { currentUser?.displayName ?: currentUser?.phoneNumber } ?: ""
            val message = outer.activity.getString(R.string.client_notificationPayedBody, name)
            // Only the first driver in listOfDrivers is notified.
            outer.activity.sendDriverNotification(outer.activity.listOfDrivers[0].first, dataSnapshot.key.toString(), message)
            dialog.dismiss()
        }
    }
