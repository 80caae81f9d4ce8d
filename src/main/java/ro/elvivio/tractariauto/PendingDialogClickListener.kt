/*
 * Positive-button handler of the pending dialog: it closes the dialog, then adds origin and
 * destination markers and the polyline using the coordinates held by the route coroutine.
 */
package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

class PendingDialogClickListener(val dialogRunnable: PendingDialogRunnable) :
    MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
        dialogRunnable.routeCoroutine.listener.activity.run {
            addMarkers(dialogRunnable.routeCoroutine.locationOrigin, dialogRunnable.routeCoroutine.locationDestination)
            addPolyline()
        }
    }
}
