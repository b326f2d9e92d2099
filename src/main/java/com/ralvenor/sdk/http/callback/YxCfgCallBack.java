/*
 * Single-method callback that receives the successful response as one string.
 */
package com.ralvenor.sdk.http.callback;

/**
 * yx/cfg 配置回调，只回调成功的返回
 */
public interface YxCfgCallBack {

    void onYxCfgSuccess(String response);
}
