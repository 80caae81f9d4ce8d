/*
 * Asks the driver to confirm finishing a request, and on confirmation marks the request COMPLETED
 * in the database. After that write succeeds, it reads the client's token and hands it to
 * ClientTokenNotifyListener to notify the client. The path runs from the click, through the
 * dialog's positive button and the state write, to the token read. The dialog is stored on the
 * activity in mMaterialStyledDialog.
 */
package ro.elvivio.tractariauto

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import kotlin.jvm.internal.Ref

class CompleteRequestClickListener(val activity: DriverActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With autoDismiss(false) and setCancelable(false), the dialog closes only through the
        // dismiss() calls in the two button callbacks, so the driver must press one of them.
        activity.mMaterialStyledDialog = MaterialStyledDialog.Builder(activity)
                .setTitle(R.string.driver_confirmFinishTitle)
                .setDescription(R.string.driver_confirmFinishDescription)
                .setStyle(Style.HEADER_WITH_TITLE)
                .setCancelable(false)
                .autoDismiss(false)
                .setNegativeText(R.string.driver_confirmFinishNegative)
                .onNegative(MaterialDialog.SingleButtonCallback { dialog, _ ->
                    dialog.dismiss()
                })
                .setPositiveText(R.string.driver_confirmFinishPozitive)
                .onPositive(MaterialDialog.SingleButtonCallback { dialog, _ ->
                    activity.mRequestsDatabaseReference
                            .child(activity.clientId)
                            .child(activity.requestId)
                            .child("state")
                            .setValue("COMPLETED")
                            .addOnCompleteListener {
                                // This runs once the state write finishes; a failed one notifies
                                // nobody.
                                if (!it.isSuccessful) return@addOnCompleteListener
                                // The notification text comes from resources and goes to
                                // ClientTokenNotifyListener together with a new, unset
                                // Ref.ObjectRef.
                                var body = activity.getString(R.string.driver_notificationArrivedAtDestinationBody)
                                // The token at users/clientId/token is read once, and only after
                                // the COMPLETED state was stored.
                                activity.mFirebaseDatabase.reference
                                        .child("users")
                                        .child(activity.clientId)
                                        .child("token")
                                        .addListenerForSingleValueEvent(ClientTokenNotifyListener(activity, Ref.ObjectRef(), body))
                            }
                    // Dismisses at once without waiting for the write; the write's outcome is seen
                    // only in the completion listener above.
                    dialog.dismiss()
                }).build()

        if (!activity.mMaterialStyledDialog.isShowing) activity.mMaterialStyledDialog.show()
    }
}
