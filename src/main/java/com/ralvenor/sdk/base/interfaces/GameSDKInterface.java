/*
 * Entry points a game calls on the SDK. init takes an Activity and the SDKResultListener, followed
 * by login, logout, pay, exit and deleteAccount, plus hooks that the host activity forwards.
 */
package com.ralvenor.sdk.base.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.ralvenor.sdk.base.listener.SDKResultListener;

public interface GameSDKInterface {


    void init(Activity activity, SDKResultListener listener);
    void login(Activity activity);
    void logout(Activity activity);
    void pay(Activity activity, String userID);
    void exit(Activity activity);


    void deleteAccount(Activity activity);


    /**
     * Each hook takes the Activity plus the arguments of the Activity callback of the same name,
     * so the host can pass them through one-to-one.
     */
    void onStart(Activity activity);


    void onRestart(Activity activity);


    void onResume(Activity activity);


    void onPause(Activity activity);


    void onStop(Activity activity);


    void onDestroy(Activity activity);


    void onWindowFocusChanged(Activity activity,boolean focused);


    void onConfigurationChanged(Activity activity,Configuration config);


    void onNewIntent(Activity activity,Intent intent);


    void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data);


    void onRequestPermissionsResult(Activity activity,int requestCode, String permissions[], int[] grantResults);


}
