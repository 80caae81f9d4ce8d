// Stands in for FirebaseUI's sign-in screen: one field for a phone number or an email and a "Continua"
// button; the text typed becomes the signed-in FirebaseAuth user. Built in code, no layout file.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class KickoffActivity extends Activity {
    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.EXTRA_PROVIDERS";
    static final String PHONE = "phone";
    static final String EMAIL = "password";

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setSingleLine(true);
        input.setHint("Telefon sau email");

        Button next = new Button(this);
        next.setId(android.R.id.button1);
        next.setText("Continua");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(input);
        layout.addView(next);
        setContentView(layout);
    }

    private void signIn() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            input.setError("Introdu un telefon sau un email");
            return;
        }
        List<String> providers = getIntent().getStringArrayListExtra(EXTRA_PROVIDERS);
        if (providers == null || !providers.contains(text.contains("@") ? EMAIL : PHONE)) {
            input.setError("Acest fel de cont nu este acceptat");
            return;
        }
        // Whatever was typed becomes the signed-in user at once; FirebaseUI checks a phone number
        // by SMS code and an email by password first.
        FirebaseAuth.getInstance().signIn(text);
        setResult(RESULT_OK);
        finish();
    }
}
