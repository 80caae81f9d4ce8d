// Stands in for Braintree's Configuration; the app only waits for it, so it carries nothing.
package com.braintreepayments.api.models;

public class Configuration {
}
