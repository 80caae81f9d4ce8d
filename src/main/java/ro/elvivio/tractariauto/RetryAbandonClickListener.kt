/*
 * Abandons the payment: it closes the dialog, writes PAYMENT_DECLINED to the request's state
 * field, and resets the client once that write completes.
 */
package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class RetryAbandonClickListener(private val activity:ClientActivity) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        //Dismiss the dialog
        dialog.dismiss()

        //Mark the request as payment declined, then reset the client
        val abandonDeferred = GlobalScope.async {
            activity.mRequestsDatabaseReference.child(activity.requestId)
                .child("state").setValue("PAYMENT_DECLINED")
        }
        // Blocks the calling thread only until the async block hands back the write task;
        // resetClient waits on the write itself.
        runBlocking { abandonDeferred.await() }
            .addOnCompleteListener { activity.resetClient() }
    }
}
