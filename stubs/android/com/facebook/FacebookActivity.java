// Stand-in for the Facebook SDK's FacebookActivity, the screen its login and share dialogs run
// in. The Intent it returns decides the outcome:
//   login (ACTION_LOGIN, request code REQUEST_CODE_LOGIN): RESULT_OK with EXTRA_ACCESS_TOKEN ->
//   onSuccess with that token; RESULT_CANCELED -> onCancel;
//   share (ACTION_SHARE, request code REQUEST_CODE_SHARE): RESULT_OK -> onSuccess (post id in
//   EXTRA_POST_ID); RESULT_CANCELED -> onCancel;
//   RESULT_OK carrying EXTRA_ERROR (or a login without a token) -> onError.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class FacebookActivity extends Activity {

    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
    public static final String ACTION_SHARE = "com.facebook.standin.SHARE";
    public static final int REQUEST_CODE_LOGIN = 0xface;
    public static final int REQUEST_CODE_SHARE = 0xface + 1;

    /** Result extras. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error";

    /** Request extras. */
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_CONTENT_URL = "content_url";
    public static final String EXTRA_QUOTE = "quote";

    private EditText account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean share = ACTION_SHARE.equals(getIntent().getAction());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        if (share) {
            title.setText("Share to Facebook\n" + getIntent().getStringExtra(EXTRA_CONTENT_URL)
                    + "\n" + getIntent().getStringExtra(EXTRA_QUOTE));
        } else {
            title.setText("Log in with Facebook");
        }
        layout.addView(title);
        if (!share) {
            // The token stands for the user, so one name always gives the same token.
            account = new EditText(this);
            account.setText("player");
            layout.addView(account);
        }

        addButton(layout, share ? "Post" : "Continue", v -> {
            Intent data = new Intent();
            if (share) {
                data.putExtra(EXTRA_POST_ID, UUID.randomUUID().toString());
            } else {
                data.putExtra(EXTRA_ACCESS_TOKEN, "fb-" + account.getText().toString().trim());
            }
            setResult(RESULT_OK, data);
            finish();
        });
        addButton(layout, "Cancel", v -> {
            setResult(RESULT_CANCELED);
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
