// Stand-in for Google Play services' sign-in screen (the account chooser). "Continue" returns
// RESULT_OK with EXTRA_ID_TOKEN; "Cancel" or back returns RESULT_CANCELED without a token, which
// GoogleSignIn.getSignedInAccountFromIntent turns into SIGN_IN_CANCELLED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GoogleSignInActivity extends Activity {

    /** Result extras: the id token, or a status code for a failed sign-in. */
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_STATUS_CODE = "status_code";

    /** Request extra: the server client id from GoogleSignInOptions. */
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        layout.addView(title);
        // The token stands for the user, so one account name always gives the same token.
        final EditText account = new EditText(this);
        account.setText("player@example.com");
        layout.addView(account);

        addButton(layout, "Continue", v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID_TOKEN, "google-" + account.getText().toString().trim()));
            finish();
        });
        addButton(layout, "Cancel", v -> {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
            finish();
        });
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }
}
