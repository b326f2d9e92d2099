/*
 * Applies one fixed set of settings in the constructor, so each instance inflated from a layout is
 * configured before any page loads.
 */
package com.ralvenor.sdk.base.view.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The SDK's WebView: JavaScript and DOM storage on, no saved passwords or form data.
 */
public class WebViewBase extends WebView {

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);//开启DOM storage API 功能
        settings.setDatabaseEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setSaveFormData(false);
        // Together these honor the page's viewport meta tag and fit wide pages to the screen
        // width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Fixes text at 100% so the system font size setting does not scale page text.
        settings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The call does not exist below Lollipop; from there on it lets some HTTP content load
            // inside HTTPS pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
}
