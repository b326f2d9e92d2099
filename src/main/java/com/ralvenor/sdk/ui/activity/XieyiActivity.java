/*
 * Hosts one WebViewBase page and drives the loading dialog from its load events. initParam reads
 * the target url, initView connects both web clients to the same callback, and doBusiness loads
 * the url or closes the screen when none was given. Back moves through the page history before
 * leaving, and onDestroy destroys the WebView.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.base.view.webview.SdkWebCallback;
import com.ralvenor.sdk.base.view.webview.SdkWebChromeClient;
import com.ralvenor.sdk.base.view.webview.SdkWebveiwClient;
import com.ralvenor.sdk.base.view.webview.WebViewBase;

/**
 * 协议/客服页：extras "url"（要打开的网页）、"enter"（是否从登录流程进入），页面带关闭按钮
 */
public class XieyiActivity extends BaseActivity {
    private String url;
    private boolean enter;
    private WebViewBase webView;
    private View closeView;

    @Override
    public void initParam(Bundle bundle) {
        if (bundle != null) {
            url = bundle.getString("url");
            enter = bundle.getBoolean("enter", false);
        }
        // Logged before any check, so a missing url shows here as null.
        Log.v("ralvenorSdk", "XieyiActivity url:" + url + " enter:" + enter);
    }

    @Override
    public int bindLayout() {
        return getResId("layout", "ralvenor_xieyi");
    }

    @Override
    public void initView(View view) {
        webView = findViewById(getResId("id", "xieyi_webview"));
        closeView = findViewById(getResId("id", "xieyi_close"));
        // Both clients share loadCallback, a field initializer that already exists before initView
        // runs.
        webView.setWebViewClient(new SdkWebveiwClient(this, loadCallback));
        webView.setWebChromeClient(new SdkWebChromeClient(this, loadCallback));
    }

    @Override
    public void setListener() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // A missing or empty url finishes the screen at once, so no blank page is shown.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    private SdkWebCallback loadCallback = new SdkWebCallback() {
        @Override
        public void loadStart(String url) {
            // Each onPageStarted opens the dialog, and loadFinish or loadError closes it.
            showDialog();
        }

        @Override
        public void loading(int progress) {
        }

        @Override
        public void loadFinish() {
            closeDialog();
        }

        @Override
        public void loadError(String errorMsg) {
            closeDialog();
            // The toast text is the WebView's error description for the main frame.
            ToastUtil.toastLongMessage(XieyiActivity.this, errorMsg);
        }
    };

    @Override
    public void onBackPressed() {
        // 网页能后退时先后退
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // destroy releases the WebView; the field is then set to null so the null check in
            // onBackPressed skips it afterwards.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
