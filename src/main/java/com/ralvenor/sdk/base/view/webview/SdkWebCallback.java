/*
 * Implemented by WebView hosts; SdkWebveiwClient and SdkWebChromeClient call it.
 */
package com.ralvenor.sdk.base.view.webview;

/**
 * 网页加载状态回调：开始、进度、完成、出错
 */
public interface SdkWebCallback {

    void loadStart(String url);

    void loading(int progress);

    void loadFinish();

    void loadError(String errorMsg);
}
