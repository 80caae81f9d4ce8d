/*
 * Posted to the UI thread by RouteCoroutine, it builds and shows the pending dialog and passes
 * itself to PendingDialogClickListener as the source of route data.
 */
package ro.elvivio.tractariauto

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style

class PendingDialogRunnable(val routeCoroutine: RouteCoroutine) : Runnable {

    override fun run() {
        routeCoroutine.listener.activity.run {
            mMaterialStyledDialog = MaterialStyledDialog.Builder(this).apply {
                setTitle(R.string.client_pendingTitle)
                setDescription(R.string.client_pendingDescription)
                setStyle(Style.HEADER_WITH_TITLE)
                // Neither back press nor button taps close it on their own; the click listener
                // dismisses it explicitly.
                setCancelable(false)
                autoDismiss(false)
                setPositiveText(R.string.client_pendingPositive)
                onPositive(PendingDialogClickListener(
                    this@PendingDialogRunnable
                ))
            }.build()

            // A fresh dialog is built on every run and stored in mMaterialStyledDialog.
            if (!mMaterialStyledDialog.isShowing) mMaterialStyledDialog.show()
        }
    }
}
