/*
 * Wraps the Facebook SDK for login, app-event logging and link or photo sharing behind the host's
 * user, base and share platform interfaces. One CallbackManager, created lazily by whichever of
 * login or initShare runs first, is shared by both flows. The host must forward activity results
 * to onActivityResult or onShareActivityResult, and both feed that same manager. login, initShare
 * and doShare cast the context to Activity, so they need an Activity context. The event logger is
 * also created on first use and then reused.
 */
package com.synetra.sdk.plugin.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.ralvenor.sdk.base.interfaces.IError;
import com.ralvenor.sdk.base.interfaces.plugin.BasePlatform;
import com.ralvenor.sdk.base.interfaces.plugin.SharePlatform;
import com.ralvenor.sdk.base.interfaces.plugin.UserPlatform;
import com.ralvenor.sdk.base.listener.PublicResultListener;
import com.ralvenor.sdk.base.utils.LogHelper;
import com.ralvenor.sdk.base.utils.ToastUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

public class FacebookManager implements UserPlatform, BasePlatform, SharePlatform {

    /**
     * Shared by the login and share callbacks. It stays null until login or initShare runs, and
     * until then result forwarding does nothing.
     */
    public CallbackManager callbackManager;
    private ShareDialog fbShareDialog;
    /**
     * Created lazily by logEvent from the first context it receives, and reused after that.
     */
    private AppEventsLogger logger;

    /**
     * This listener-taking init is empty; SDK setup happens only in init(Context).
     */
    @Override
    public void init(Context context, PublicResultListener sdkResultListener) {

    }

    @Override
    public void init(Context context) {
        FacebookSdk.sdkInitialize(context);
    }

    @Override
    public void login(Context context, final PublicResultListener sdkResultListener) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        // A callback is registered on the shared manager on every login call, and the dialog's
        // result reaches it only through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Only the access token string is returned, under key token.
                        String token = loginResult.getAccessToken().getToken();
                        Bundle bundle = new Bundle();
                        bundle.putString("token", token);
                        sdkResultListener.onSuccess(bundle);
                        LogHelper.w("facebook login success");
                    }

                    @Override
                    public void onCancel() {
                        sdkResultListener.onFail(IError.FACEBOOK_LOGIN_CANCEL, "cancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        LogHelper.w("facebook login faild e = " + e.toString());
                        sdkResultListener.onFail(IError.FACEBOOK_LOGIN_FAILD,e.toString());
                    }
                });

        // An unexpired current session is logged out first, so the user goes through the login
        // dialog again instead of keeping that session.
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            LoginManager.getInstance().logOut();
        }

        // Requests only public_profile. The cast throws ClassCastException if context is not an
        // Activity.
        LoginManager.getInstance().logInWithReadPermissions((Activity) context,  Arrays.asList("public_profile"));
    }

    @Override
    public void logout(Context context) {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode,resultCode, data);
        }
    }

    @Override
    public int getLoginButton(Context context) {
        return 1;
    }

    @Override
    public void logEvent(Context context, String eventName, double eventValue, Bundle eventParams) {
        // The logger is bound to the first context passed in, and later contexts are not used for
        // it.
        if (this.logger == null) {
            this.logger = AppEventsLogger.newLogger(context);
        }

        // The name logPurchase is reserved. eventValue becomes the amount, always in USD, so 4.99
        // logs a purchase of 4.99 USD with eventParams attached.
        if (eventName.equals("logPurchase")) {
            logger.logPurchase(BigDecimal.valueOf(eventValue), Currency.getInstance(Locale.US), eventParams);
        } else {
            if (eventParams != null) {
                // A value of exactly 0 counts as "no value", so the event is logged without a
                // value sum. For example, both 0.0 and -0.0 take the else branch.
                if (eventValue != 0) logger.logEvent(eventName, eventValue, eventParams);
                else logger.logEvent(eventName, eventParams);
            } else {
                // With null params the value is dropped, even when it is non-zero.
                logger.logEvent(eventName);
            }
        }
    }

    @Override
    public String getGAID(Context context) {
        return null;
    }

    // share
    @Override
    public void initShare(Context context, final PublicResultListener sdkResultListener) {
        // Reuses the same CallbackManager as login, so a single result-forwarding path serves both
        // flows.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        if (fbShareDialog == null) {
            // The dialog is bound to the Activity from the first call, and later calls reuse it.
            fbShareDialog = new ShareDialog((Activity) context);
        }

        // Success reports an empty Bundle, while cancel and error report SHARE_CANCEL and
        // SHARE_FAILD with fixed messages.
        fbShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.w("facebook share success!");
                sdkResultListener.onSuccess(new Bundle());
            }

            @Override
            public void onCancel() {
                LogHelper.w("facebook share cancel!");
                sdkResultListener.onFail(IError.SHARE_CANCEL, "onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.w("facebook share error!");
                sdkResultListener.onFail(IError.SHARE_FAILD, "onError");
            }
        });
    }

    @Override
    public void doShare(Context context, int type, Bundle params) {
        // type 0: link share, type 1: photo share
        if (type == 0) {
            // Type values other than 0 and 1 do nothing. If the content type can't be shown, the
            // call returns without notifying anyone.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                // params must be non-null and hold url, because Uri.parse rejects a null string.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(params.getString("url")))
                        .setQuote(params.getString("quote"))
                        .build();
                ShareDialog.show((Activity) context, linkContent);
            }
        } else if (type == 1) {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                // imgPath must be present, since new File(null) throws. If the file is missing, a
                // toast is shown and the call returns without a listener callback.
                boolean isExist = new File(params.getString("imgPath")).exists();
                if (!isExist) {
                    ToastUtil.toastLongMessage(context, "Share IMG file no exists");
                    return;
                }
                // The whole image is decoded into memory at full size.
                Bitmap bitmap = BitmapFactory.decodeFile(params.getString("imgPath"));
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .setCaption(params.getString("quote"))
                        .build();


                // The url is also attached to the photo content, so it is required here as well.
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .setContentUrl(Uri.parse(params.getString("url")))
                        .addPhoto(photo)
                        .build();

                ShareDialog.show((Activity) context, content);
            }
        }
    }

    @Override
    public void onShareActivityResult(int requestCode, int resultCode, Intent data) {
        // Does the same forwarding as onActivityResult, so either method delivers to both the
        // login and share callbacks.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode,resultCode, data);
        }
    }
}
