/*
 * Shows a non-cancelable confirmation dialog when the driver taps the arrival control; confirming
 * runs ArrivedConfirmCallback to notify the client, and declining only closes the dialog.
 */
package ro.elvivio.tractariauto

import android.view.View
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style

internal class ArrivalClickListener(val activity: DriverActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The dialog is kept on the activity, and because autoDismiss is off, each button callback
        // must dismiss it itself.
        activity.mMaterialStyledDialog = MaterialStyledDialog.Builder(activity)
            .setTitle(R.string.driver_confirmArrivalTitle)
            .setDescription(R.string.driver_confirmArrivalDescription)
            .setStyle(Style.HEADER_WITH_TITLE)
            .setCancelable(false)
            .autoDismiss(false)
            .setNegativeText(R.string.driver_confirmArrivalNegative)
            .onNegative(ArrivalNegativeCallback)
            .setPositiveText(R.string.driver_confirmArrivalPozitive)
            .onPositive(ArrivedConfirmCallback(this))
            .build()
        if (!activity.mMaterialStyledDialog.isShowing) {
            activity.mMaterialStyledDialog.show()
        }
    }
}
