package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

/**
 * DECLINE PAYMENT CALLBACK. Implements the SingleButtonCallback interface from the MaterialDialog library
 * Handles what happens when the payment is not authorized. This will set the state of the ongoing request to "PAYMENT_DECLINED"
 */
class DeclinePaymentCallback(val listener: ClientRequestValueListener) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {

        // Writes under the current requestId, which must be set first; the write is not awaited
        // before dismissing.
        listener.activity.mRequestsDatabaseReference.child(listener.activity.requestId).child("state")
            .setValue("PAYMENT_DECLINED")
        dialog.dismiss()
    }
}
