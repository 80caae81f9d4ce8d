// Stands in for Braintree's drop-in payment screen (billing, plain stand-in): it answers RESULT_CANCELED
// unless a test's own call approvePayments(true) let it answer RESULT_OK with a fresh nonce.
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.firebase.functions.PaymentServer;

public class DropInActivity extends Activity {
    static final String EXTRA_CLIENT_TOKEN = "com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN";

    /** Billing answers unpaid by default; only a test calls this to let the drop-in and transaction pay. */
    public static void approvePayments(boolean approve) {
        PaymentServer.setApproved(approve);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String nonce = PaymentServer.issueNonce(getIntent().getStringExtra(EXTRA_CLIENT_TOKEN));
        if (nonce == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT,
                    new DropInResult(new PaymentMethodNonce(nonce))));
        }
        finish();
    }
}
