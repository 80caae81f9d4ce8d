package ro.elvivio.tractariauto

import android.view.View
import android.widget.ProgressBar
import com.braintreepayments.api.interfaces.ConfigurationListener
import com.braintreepayments.api.models.Configuration

/**
 * BRAINTREE CONFIG LISTENER. Implements BrainTree Configuration Listener
 * Hides the progress bar and starts the Braintree payment once the configuration is fetched
 */
class BraintreeConfigListener(val tokenListener: TokenCompleteListener) :  ConfigurationListener {
    /**
     * Runs once the configuration is fetched; the configuration itself is not read, only the
     * completion is used.
     */
    override fun onConfigurationFetched(configuration: Configuration?) {
        tokenListener.callback.listener.activity.findViewById<ProgressBar>(R.id.progressBar_client).visibility = View.GONE
        tokenListener.callback.listener.activity.onBraintreeSubmit()
    }
}
