package ro.elvivio.tractariauto

import android.view.View
import android.widget.ProgressBar
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

/**
 * AUTHORIZE PAYMENT CALLBACK. Implements the SingleButtonCallback interface from the MaterialDialog library
 * Shows the progress bar, marks the payment as started and, if there is a customer id, fetches the Braintree client token
 */
class PaymentClickCallback(val listener: ClientRequestValueListener)  : MaterialDialog.SingleButtonCallback {

    /**
     * What actions need to be done on the button click
     */
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        this.listener.activity.findViewById<ProgressBar>(R.id.progressBar_client).visibility = View.VISIBLE
        // Set before the customerId check, so the state reads payment_start even when no token is
        // fetched.
        this.listener.activity.requestState = "payment_start"
        // Without a customerId the token step is skipped; the progress bar is hidden by
        // BraintreeConfigListener, or by TokenCompleteListener when the token fails.
        if (this.listener.activity.customerId.isNotEmpty()) //Only if there is a customerId!
        {
            this.listener.activity.generateBraintreeCustomerToken(this.listener.activity.customerId).addOnCompleteListener(TokenCompleteListener(this))
        }
        // Dismissal does not wait for the token request to finish.
        dialog.dismiss()

    }
}
