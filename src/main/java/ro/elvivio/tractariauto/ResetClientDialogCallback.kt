package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking

/**
 * RESET CALLBACK dismisses the dialog and, once the result is ready, resets the client
 */
class ResetClientDialogCallback(val listener: AttachValueListener, val result: Deferred<Number>) : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
        // Blocks the calling thread until the result completes, so the client is only reset
        // afterwards.
        runBlocking {
            result.await()
            listener.activity.resetClient()
        }
    }
}
