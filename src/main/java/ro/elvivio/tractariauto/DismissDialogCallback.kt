/*
 * Shared stateless button callback that only dismisses the dialog it is attached to.
 */
package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

object DismissDialogCallback : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }
}
