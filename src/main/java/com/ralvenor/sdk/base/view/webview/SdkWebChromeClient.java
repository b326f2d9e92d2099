/*
 * Forwards each WebView progress change to an optional callback after the default handling has
 * run.
 */
package com.ralvenor.sdk.base.view.webview;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient that reports the load progress (0 to 100) to an SdkWebCallback.
 */
public class SdkWebChromeClient extends WebChromeClient {
    private SdkWebCallback mCallback;

    /**
     * A null callback means progress updates are dropped.
     */
    public SdkWebChromeClient(Context context, SdkWebCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mCallback != null) {
            mCallback.loading(newProgress);
        }
    }
}
