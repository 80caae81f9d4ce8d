package ro.elvivio.tractariauto

import android.util.Log
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.exceptions.InvalidArgumentException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctionsException

/**
 * TOKEN COMPLETE LISTENER stores the fetched Braintree client token and creates the BraintreeFragment with it,
 * logging any error
 */
class TokenCompleteListener (val callback: PaymentClickCallback) : OnCompleteListener<String?> {
    override fun onComplete(task: Task<String?>) {
        // On failure no token is stored and no fragment is created; the client is offered a retry.
        if (!task.isSuccessful) {
            val exception: Exception? = task.exception
            // Functions errors have a code worth logging; other exceptions are logged as text,
            // which may read "null".
            if (exception is FirebaseFunctionsException) {
                val code = exception.code
                val message = exception.message
                Log.e("CLIENT ACTIVITY", "Code: $code, message: $message")
            } else Log.e("CLIENT ACTIVITY", exception.toString())
            callback.listener.activity.showPaymentFailedDialog()
        } else {
            // Stored first because newInstance reads the token back from the activity.
            callback.listener.activity.clientBraintreeToken = task.result.toString()
            try {
                // The listener is only added when newInstance succeeds.
                BraintreeFragment.newInstance(
                    this.callback.listener.activity,
                    callback.listener.activity.clientBraintreeToken
                ).addListener(BraintreeConfigListener(this))
            } catch (e: InvalidArgumentException) {
                Log.e(
                    "CLIENT ACTIVITY",
                    "There was an issue with the Braintree Client Token. Error: $e"
                )
            }
        }
    }


}
