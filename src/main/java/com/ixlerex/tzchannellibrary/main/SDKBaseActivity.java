package com.ixlerex.tzchannellibrary.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvenor.sdk.ui.service.TzService;
import com.ixlerex.tzchannellibrary.ixlerex.listener.ISDKListener;

/**
 * Base activity that forwards every lifecycle callback to the IXLEREX singleton and registers itself
 * as the SDK listener. The ISDKListener methods are empty here, so any event a subclass does not
 * override is dropped.
 */
public class SDKBaseActivity extends Activity implements ISDKListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IXLEREX.getInstance().onCreate(this);
        // The singleton holds one listener, so the most recently created activity receives all SDK
        // events.
        IXLEREX.getInstance().setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IXLEREX.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IXLEREX.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IXLEREX.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        IXLEREX.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        IXLEREX.getInstance().onRestart(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes the activity directly. IXLEREX
        // decides whether to show or dismiss the exit dialog.
        IXLEREX.getInstance().onBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK teardown, which closes the floating view, runs before the framework's own
        // destroy.
        IXLEREX.getInstance().onDestroy(this);
        super.onDestroy();
    }

    /**
     * 关闭App
     */
    @Override
    public void exit() {
        // Finishes the activity and then ends the whole process with status 0.
        finish();
        System.exit(0);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void LoginSuccess(String uid, String loginToken, String userName) {

    }

    @Override
    public void LoginFail(String msg, int code) {
    }

    @Override
    public void PaySuccess(String parameter) {

    }

    @Override
    public void PayCancel() {

    }

    @Override
    public void PayFail(String msg, int code) {

    }

    @Override
    public void exitanCancel() {

    }

    @Override
    public void ReLoginSuccess(String loginToken, String uid) {

    }

    @Override
    public void CallCarrierPay() {

    }

    @Override
    public void goodsLssue(String goodsId, String goodsNum, String price) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TzService sees every activity result before the default handling.
        TzService.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
