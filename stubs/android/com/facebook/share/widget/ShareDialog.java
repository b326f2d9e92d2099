// Stand-in for the Facebook SDK's ShareDialog: show starts the stand-in FacebookActivity (share
// screen) for result; the result, forwarded to the CallbackManager, ends in the registered
// callback (RESULT_OK -> onSuccess, RESULT_CANCELED -> onCancel, EXTRA_ERROR -> onError).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.List;

public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(FacebookActivity.REQUEST_CODE_SHARE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                    return;
                }
                callback.onSuccess(new Sharer.Result());
            }
        });
    }

    /**
     * The stand-in share screen shows every kind of content.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public static void show(Activity activity, ShareContent content) {
        new ShareDialog(activity).show(content);
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.setAction(FacebookActivity.ACTION_SHARE);
        if (content.getContentUrl() != null) {
            intent.putExtra(FacebookActivity.EXTRA_CONTENT_URL, content.getContentUrl().toString());
        }
        if (content instanceof ShareLinkContent) {
            intent.putExtra(FacebookActivity.EXTRA_QUOTE, ((ShareLinkContent) content).getQuote());
        } else if (content instanceof SharePhotoContent) {
            List<SharePhoto> photos = ((SharePhotoContent) content).getPhotos();
            if (!photos.isEmpty()) intent.putExtra(FacebookActivity.EXTRA_QUOTE, photos.get(0).getCaption());
        }
        Log.i("FacebookShare", "show " + intent.getExtras());
        activity.startActivityForResult(intent, FacebookActivity.REQUEST_CODE_SHARE);
    }
}
