/*
 * WebViewBase subclass with only the constructor that layout inflation uses, and nothing of its
 * own.
 */
package com.ralvenor.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvenor.sdk.base.view.webview.WebViewBase;

/**
 * 支付页里的网页控件，设置同 WebViewBase（JavaScript 开启）
 */
public class PayWebView extends WebViewBase {

    public PayWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
