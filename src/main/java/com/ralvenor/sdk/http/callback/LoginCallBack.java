/*
 * Login outcome: success carries the token and user id, and failure only a message.
 */
package com.ralvenor.sdk.http.callback;

/**
 * 登录结果回调
 */
public interface LoginCallBack {

    void onLoginSuccess(String token, String user_id);

    void onLoginCancel();

    void onLoginFailed(String msg);
}
