/*
 * Dialog button callback that marks the request NEXT_DRIVER and, after that write finishes, closes
 * the dialog and resets the driver.
 */
package ro.elvivio.tractariauto

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.database.DatabaseReference

class RequestDecisionListener(private val driverActivity: DriverActivity,
                              private val requestReference: DatabaseReference)
    : MaterialDialog.SingleButtonCallback {

    // Hands the request on to the next driver, then resets this driver
    override fun onClick(dialog: MaterialDialog,
                         which: DialogAction) {
        requestReference.child("state").setValue("NEXT_DRIVER").addOnCompleteListener {
            // Completion fires on success and failure alike, so the driver resets even when the
            // write fails.
            dialog.dismiss()
            driverActivity.resetDriver()
        }
    }
}
