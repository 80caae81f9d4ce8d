/*
 * Dialog button handler that dismisses the dialog first, then resets the client through the
 * activity.
 */
package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

class ResetClientClickListener(val listener: ClientRequestValueListener) : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            dialog.dismiss()
            listener.activity.resetClient()
        }
    }
