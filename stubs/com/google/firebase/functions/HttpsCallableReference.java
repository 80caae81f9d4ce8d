// Stands in for Firebase Cloud Functions' HttpsCallableReference: call(data) runs the named server
// function in-process: makeUserDriver, makeDriverClient and the payment ones of PaymentServer.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        TaskCompletionSource<HttpsCallableResult> answer = new TaskCompletionSource<>();
        // Data that is not a Map is read as no arguments at all, while the real client sends any
        // JSON-encodable value to the function.
        Map<?, ?> args = data instanceof Map ? (Map<?, ?>) data : Collections.emptyMap();
        switch (name) {
            case "makeUserDriver":
                setDriver(args.get("phone"), true, answer);
                break;
            case "makeDriverClient":
                setDriver(args.get("phone"), false, answer);
                break;
            case "generateBraintreeToken":
                PaymentServer.generateToken(args.get("customerId"), answer);
                break;
            case "createBraintreeTransaction":
                PaymentServer.transaction(args.get("nonce"), args.get("amount"), args.get("customerId"), answer);
                break;
            default:
                answer.setException(new FirebaseFunctionsException(
                        "No function named " + name, FirebaseFunctionsException.Code.NOT_FOUND, null));
        }
        return answer.getTask();
    }

    /** Sets users/<uid>/driver of every user with this phone; answers a message, or an error if none. */
    private static void setDriver(final Object phone, final boolean driver,
                                  final TaskCompletionSource<HttpsCallableResult> answer) {
        FirebaseDatabase.getInstance().getReference("users")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot users) {
                        int found = 0;
                        for (DataSnapshot user : users.getChildren()) {
                            if (phone != null && phone.equals(user.child("phone").getValue())) {
                                user.getRef().child("driver").setValue(driver);
                                found++;
                            }
                        }
                        Map<String, Object> result = new HashMap<>();
                        if (found == 0) {
                            result.put("error", "Niciun utilizator cu telefonul " + phone);
                        } else {
                            result.put("message", "Utilizatorul cu telefonul " + phone + " este acum "
                                    + (driver ? "\u0219ofer" : "client"));
                        }
                        answer.setResult(new HttpsCallableResult(result));
                    }

                    // This empty onCancelled leaves the returned task pending for good if the
                    // users read is cancelled, while the real client fails a call that outlasts
                    // its timeout.
                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
    }
}
