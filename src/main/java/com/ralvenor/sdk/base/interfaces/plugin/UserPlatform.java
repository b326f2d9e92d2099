/*
 * Contract for a login provider. login reports through the listener passed on each call,
 * getLoginButton returns an int, and onActivityResult receives activity results without a Context.
 */
package com.ralvenor.sdk.base.interfaces.plugin;

import android.content.Context;
import android.content.Intent;

import com.ralvenor.sdk.base.listener.PublicResultListener;

public interface UserPlatform {

    /**
     * 初始化
     *
     * @param mContext
     */
    void init(Context mContext);

    void login(Context mContext, PublicResultListener publicResultListener);

    void logout(Context mContext);

    int getLoginButton(Context mContext);

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
