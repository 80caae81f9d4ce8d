/*
 * Handles a confirmed arrival by reading the client's token under users and handing it, with the
 * arrival text, to ClientTokenListener.
 */
package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref

internal class ArrivedConfirmCallback(val clickListener: ArrivalClickListener) :
    MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        val message = clickListener.activity.getString(R.string.driver_notificationArrivedAtClientBody)
        val clientToken = Ref.ObjectRef<String>()
        clickListener.activity.mFirebaseDatabase.reference.child("users").child(clickListener.activity.clientId)
            .child("token").addListenerForSingleValueEvent(
                ClientTokenListener(this, clientToken, message)
            )
        // The dialog closes at once, while the token read and everything after it complete later.
        dialog.dismiss()
    }
}
