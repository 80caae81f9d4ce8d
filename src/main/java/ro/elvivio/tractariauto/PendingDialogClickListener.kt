package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

class PendingDialogClickListener(val outer: PendingDialogRunnable) :
    MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        // Needed because the dialog is built with autoDismiss(false).
        dialog.dismiss()
        outer.outer.outer.activity.run {
            // Origin and destination come from the RouteCoroutine.
            addMarkers(outer.outer.locationOrigin, outer.outer.locationDestination)
            addPolyline()
        }
    }
}
