// Stands in for Braintree's BraintreeFragment (billing, plain stand-in): takes only client tokens the
// payment server stand-in issued and reports the configuration on the main looper.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.ConfigurationListener;
import com.braintreepayments.api.models.Configuration;
import com.google.firebase.functions.PaymentServer;

public class BraintreeFragment {
    private BraintreeFragment() {
    }

    public static BraintreeFragment newInstance(AppCompatActivity activity, String clientToken)
            throws InvalidArgumentException {
        if (clientToken == null || !PaymentServer.isClientToken(clientToken)) {
            throw new InvalidArgumentException("Not a client token: " + clientToken);
        }
        return new BraintreeFragment();
    }

    public void addListener(final ConfigurationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConfigurationFetched(new Configuration());
            }
        });
    }
}
