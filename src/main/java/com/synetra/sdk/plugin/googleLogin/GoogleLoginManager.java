/*
 * Runs Google Sign-In and returns the ID token to the host. The sign-in client is built from the
 * server_client_id string resource. If that resource is absent, the id field stays 0 and login and
 * logout return early. login stores the listener, signs out any cached account and launches the
 * sign-in activity with request code 111. The host must route that result to onActivityResult,
 * which takes out the token and calls the stored listener.
 */
package com.synetra.sdk.plugin.googleLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ralvenor.sdk.base.interfaces.IError;
import com.ralvenor.sdk.base.interfaces.plugin.UserPlatform;
import com.ralvenor.sdk.base.listener.PublicResultListener;
import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.base.utils.LogHelper;

public class GoogleLoginManager implements UserPlatform {
    /**
     * Request code used to recognise the sign-in result in onActivityResult.
     */
    private static final int SIGN_LOGIN = 111;
    private PublicResultListener loginCallBack;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Resource id of server_client_id. A value of 0 means the resource is not configured or
     * signInClient has not run yet, and it gates login and logout.
     */
    private int id;

    private void signInClient(Context context) {
        id = FileUtil.getResIdFromFileName(context, "string", "server_client_id");
        if (id == 0) return;
        // The client is built only once, and later calls only refresh id.
        if (mGoogleSignInClient == null) {
            String reques_id = context.getResources().getString(id);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestProfile()
                    .requestIdToken(reques_id)
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
        }
    }


    @Override
    public void init(Context context) {
        signInClient(context);
    }

    @Override
    public void login(Context context, PublicResultListener sdkResultListener) {
        // Returns without notifying the listener when no client id resource was found.
        if (id == 0) return;
        this.loginCallBack = sdkResultListener;

        if (mGoogleSignInClient == null) {
            signInClient(context);
        }

        // A cached account is signed out first, so the user picks an account again instead of
        // silently reusing the previous one.
        if (GoogleSignIn.getLastSignedInAccount(context) != null) {
            mGoogleSignInClient.signOut();
        }
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        ((Activity) context).startActivityForResult(signInIntent, SIGN_LOGIN);
    }

    @Override
    public void logout(Context context) {
        if (id == 0) return;
        mGoogleSignInClient.signOut().addOnCompleteListener((Activity) context,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        LogHelper.w("[google] signOut");
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SIGN_LOGIN) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (task == null) LogHelper.w("[google] task：null");
                // getResult rethrows a sign-in failure as ApiException, which the catch below
                // handles.
                GoogleSignInAccount acct = task.getResult(ApiException.class);
                Bundle bundle = new Bundle();
                // Only the ID token is returned, under id_token; it was requested for the
                // configured server client id.
                bundle.putString("id_token", acct.getIdToken());
                LogHelper.w("[google] id token received");
                if (loginCallBack != null) loginCallBack.onSuccess(bundle);
            } catch (ApiException e) {
                LogHelper.w("[google] signInResult:failed code=" + e.getStatusCode());
                // A user cancellation is only logged, so in that case the listener receives
                // neither success nor failure.
                if (e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED && loginCallBack != null) {
                    loginCallBack.onFail(IError.GOOGLE_LOGIN_FAILD, "google login failed, code = " + e.getStatusCode());
                }
            }
        }
    }

    @Override
    public int getLoginButton(Context context) {
        return 1;
    }
}
