package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

/**
 * DISMISS RESET CALLBACK this will dismiss the dialog and reset the client
 */
class DismissResetCallback(val listener: ClientRequestValueListener) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
        // Resets immediately, with no pending result to wait on, unlike ResetClientDialogCallback.
        listener.activity.resetClient()
    }
}
