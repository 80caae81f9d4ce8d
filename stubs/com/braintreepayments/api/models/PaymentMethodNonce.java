// Stands in for Braintree's PaymentMethodNonce: the nonce the drop-in stand-in got from the payment server.
package com.braintreepayments.api.models;

public class PaymentMethodNonce {
    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
