/*
 * Handles a dialog button that closes the dialog and requests a new Braintree client token for the
 * activity's customer. A failed task is logged, with the Cloud Functions error code when there is
 * one, and the payment-failed dialog is shown again, so the client can loop through further
 * attempts. A successful task's result becomes the activity's client token, and a
 * BraintreeFragment is created from it. That fragment's configuration listener hides the progress
 * bar and calls onBraintreeSubmit.
 */
package ro.elvivio.tractariauto

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.exceptions.InvalidArgumentException
import com.braintreepayments.api.interfaces.ConfigurationListener
import com.braintreepayments.api.models.Configuration
import com.google.firebase.functions.FirebaseFunctionsException

/**
 * Private to this file, so the same top-level name can be reused by other files in the package.
 */
private const val TAG = "CLIENT ACTIVITY"

class RetryTokenClickListener(private val activity:ClientActivity) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        //Dismiss the dialog
        dialog.dismiss()

        //Generate a new Braintree Token
        val tokenTask = activity.generateBraintreeCustomerToken(activity.customerId)
        tokenTask.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                val e = task.exception
                if (e is FirebaseFunctionsException) {
                    val code = e.code
                    val message = e.message
                    Log.e(TAG, ("Code: $code, message: $message"))
                } else {
                    // Any other failure, including a missing exception, is logged through its
                    // toString.
                    Log.e(TAG, e.toString())
                }
                // The client is told and can try again or give up.
                activity.showPaymentFailedDialog()
            } else {
                activity.clientBraintreeToken = task.result.toString()
                try {
                    val braintreeFragment =
                        BraintreeFragment.newInstance(
                            activity,
                            activity.clientBraintreeToken
                        )
                    braintreeFragment
                        .addListener(object : ConfigurationListener {
                            // This runs only after the fragment has fetched its configuration for
                            // this token, so payment is not started before then.
                            override fun onConfigurationFetched(configuration: Configuration?) {
                                activity.findViewById<ProgressBar>(R.id.progressBar_client)
                                    .visibility = View.GONE
                                activity.onBraintreeSubmit()

                            }
                        })
                } catch (e: InvalidArgumentException) {
                    Log.e(TAG, "There was an issue with the Braintree Client Token. Error: $e")
                }
            }
        }
    }
}
