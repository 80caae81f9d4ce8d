// Stands in for Braintree's ConfigurationListener.
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.Configuration;

public interface ConfigurationListener {
    void onConfigurationFetched(Configuration configuration);
}
