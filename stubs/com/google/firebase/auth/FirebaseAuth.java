// Stands in for Firebase Authentication: the signed-in user of this process. signIn(phoneOrEmail) is
// the stand-in sign-in service behind the stand-in sign-in screen (com.firebase.ui.auth.KickoffActivity).
package com.google.firebase.auth;

import com.google.firebase.functions.PaymentServer;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    /**
     * Signs in the user typed: text with '@' is an email user, other text a phone user. The uid is
     * computed from the text, so the same text is the same user. Empty text is refused.
     */
    public FirebaseUser signIn(String phoneOrEmail) {
        String text = phoneOrEmail == null ? "" : phoneOrEmail.trim();
        if (text.isEmpty()) throw new IllegalArgumentException("A phone number or an email is needed");
        boolean email = text.contains("@");
        if (email) text = text.toLowerCase(Locale.ROOT);
        String uid = UUID.nameUUIDFromBytes(("user:" + text).getBytes(Charset.forName("UTF-8")))
                .toString().replace("-", "");
        FirebaseUser user = new FirebaseUser(uid, email ? null : text, email ? text : null);
        currentUser = user;
        PaymentServer.onSignIn(uid);
        return user;
    }

    public void signOut() {
        currentUser = null;
    }
}
