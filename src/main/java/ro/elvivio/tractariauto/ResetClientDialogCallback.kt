package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * RESET CALLBACK dismisses the dialog and, once the result is ready, resets the client
 */
class ResetClientDialogCallback(val listener: ClientRequestValueListener, val result: Deferred<Number>) : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
        // The wait runs in a coroutine on the main thread, so the screen is not held, and the
        // client is still only reset afterwards.
        GlobalScope.launch(Dispatchers.Main) {
            result.await()
            listener.activity.resetClient()
        }
    }
}
