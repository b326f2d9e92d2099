/*
 * Turns WebViewClient page events into SdkWebCallback calls. Both error overloads end in the
 * four-argument one, so logging and loadError run from one place. A null callback only turns the
 * forwarding off; the super calls still run.
 */
package com.ralvenor.sdk.base.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that reports page start, finish and errors to an SdkWebCallback.
 */
public class SdkWebveiwClient extends WebViewClient {
    private SdkWebCallback mCallback;

    public SdkWebveiwClient(Context context, SdkWebCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mCallback != null) {
            mCallback.loadStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mCallback != null) {
            mCallback.loadFinish();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.v("ralvenorSdk", "网页加载失败：" + errorCode + " " + description);
        if (mCallback != null) {
            mCallback.loadError(description);
        }
    }

    /**
     * A null request or a failed subresource such as an image is dropped here, so only a
     * main-frame failure reaches loadError.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // 只报告主页面的错误，子资源失败不打断页面
        if (request != null && request.isForMainFrame()) {
            // getDescription returns a CharSequence and getUrl a Uri, hence String.valueOf to fit
            // the older signature.
            onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()),
                    String.valueOf(request.getUrl()));
        }
    }
}
