package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking

/**
 * CONTACT US DIALOG CALLBACK dismisses the dialog and, once the result is ready, opens the "Contact Us" screen
 */
class ContactUsDialogCallback(val listener: AttachValueListener, val result: Deferred<Number>): MaterialDialog.SingleButtonCallback {

    /**
     * Dismiss the dialog, wait for the result and then open "Contact Us"
     */
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
        // runBlocking holds the calling thread until the result completes, so contactUs always
        // runs after it.
        runBlocking {
            result.await()
            listener.activity.contactUs(true)
        }
    }
}
