package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * CONTACT US DIALOG CALLBACK dismisses the dialog and, once the result is ready, opens the "Contact Us" screen
 */
class ContactUsDialogCallback(val listener: ClientRequestValueListener, val result: Deferred<Number>): MaterialDialog.SingleButtonCallback {

    /**
     * Dismiss the dialog, wait for the result and then open "Contact Us"
     */
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
        // The wait runs in a coroutine on the main thread, so the screen is not held, and
        // contactUs still runs after the result.
        GlobalScope.launch(Dispatchers.Main) {
            result.await()
            listener.activity.contactUs(true)
        }
    }
}
