/*
 * Game-facing callbacks for init, login, pay, logout and exit. Login and pay each have separate
 * success, failure and cancel outcomes.
 */
package com.ralvenor.sdk.base.listener;

import android.os.Bundle;

public interface SDKResultListener {
    void onInitSuccess();
    void onInitFail(int code,String msg);
    void onLoginSuccess(Bundle bundle);
    void onLoginFail(int code, String msg);
    void onLoginCancel();

    void onPaySuccess(Bundle bundle);
    void onPayFail(int code, String msg);
    void onPayCancel();

    void onLogout();
    void onExit();

}
