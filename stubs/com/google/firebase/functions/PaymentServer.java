// Stand-in for the payment server behind the app (Braintree's side and the payment functions): customer
// ids, client tokens, nonces and transactions. Billing: it pays only after a test's own approvePayments.
package com.google.firebase.functions;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PaymentServer {
    private static final String CUSTOMERS = "braintree_customers";
    /** client token -> customer id, and nonce -> customer id, for what this server issued. */
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String> nonces = new HashMap<>();
    private static boolean approved;

    private PaymentServer() {
    }

    private static String hash(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }

    /** A new user gets braintree_customers/<uid>, a customer id computed from the uid. */
    public static void onSignIn(final String uid) {
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference(CUSTOMERS).child(uid);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot customer) {
                if (!customer.exists()) ref.setValue("cus_" + hash("customer:" + uid).substring(0, 16));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    public static synchronized void setApproved(boolean approve) {
        approved = approve;
    }

    public static synchronized boolean isClientToken(String token) {
        return tokens.containsKey(token);
    }

    /** A fresh nonce for this client token's customer; null when payments are not approved or the token is not ours. */
    public static synchronized String issueNonce(String clientToken) {
        String customerId = tokens.get(clientToken);
        if (!approved || customerId == null) return null;
        String nonce = "nonce_" + UUID.randomUUID();
        nonces.put(nonce, customerId);
        return nonce;
    }

    /** generateBraintreeToken: {token} for a customer id found under braintree_customers. */
    static void generateToken(final Object customerId, final TaskCompletionSource<HttpsCallableResult> answer) {
        if (!(customerId instanceof String) || ((String) customerId).isEmpty()) {
            answer.setException(new FirebaseFunctionsException("No customer id",
                    FirebaseFunctionsException.Code.INVALID_ARGUMENT, customerId));
            return;
        }
        FirebaseDatabase.getInstance().getReference(CUSTOMERS).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot customers) {
                for (DataSnapshot customer : customers.getChildren()) {
                    if (customerId.equals(customer.getValue())) {
                        // This client token is the same every time for a given customer, since it
                        // is hashed from the id alone, while Braintree issues a fresh client token
                        // on each request.
                        String token = "ctk_" + hash("client-token:" + customerId);
                        synchronized (PaymentServer.class) {
                            tokens.put(token, (String) customerId);
                        }
                        Map<String, Object> result = new HashMap<>();
                        result.put("token", token);
                        answer.setResult(new HttpsCallableResult(result));
                        return;
                    }
                }
                answer.setException(new FirebaseFunctionsException("Unknown customer " + customerId,
                        FirebaseFunctionsException.Code.NOT_FOUND, customerId));
            }

            // If the customers read is cancelled, this empty handler leaves the task pending for
            // good, unlike the real client, which fails a call once its timeout passes.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /** createBraintreeTransaction: {results: {success, message}}; a nonce pays once, for its own customer. */
    static void transaction(Object nonce, Object amount, Object customerId,
                            TaskCompletionSource<HttpsCallableResult> answer) {
        double sum;
        try {
            sum = amount instanceof Number ? ((Number) amount).doubleValue() : Double.parseDouble(String.valueOf(amount));
        } catch (NumberFormatException e) {
            sum = Double.NaN;
        }
        String owner;
        boolean paying;
        synchronized (PaymentServer.class) {
            owner = nonces.remove(nonce);
            paying = approved;
        }
        String message;
        if (!paying || owner == null) message = "declined";
        else if (!owner.equals(customerId)) message = "declined: payment method of another customer";
        else if (!(sum > 0)) message = "declined: invalid amount " + amount;
        else message = "paid " + sum + " by " + customerId;
        Map<String, Object> results = new HashMap<>();
        results.put("success", message.startsWith("paid"));
        results.put("message", message);
        Map<String, Object> result = new HashMap<>();
        result.put("results", results);
        answer.setResult(new HttpsCallableResult(result));
    }
}
