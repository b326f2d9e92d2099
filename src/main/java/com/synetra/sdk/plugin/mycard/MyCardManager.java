/*
 * Implements PayPlatform on top of MyCardSDK. pay stores the result listener and the auth_code and
 * then starts the payment activity. The outcome comes back through onActivityResult, which reports
 * success, failure or cancellation to the stored listener. init creates the SDK, and pay creates
 * it lazily if init was never called. Each pay call overwrites the listener and auth_code, so only
 * the most recent payment gets a report.
 */
package com.synetra.sdk.plugin.mycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvenor.sdk.base.interfaces.IError;
import com.ralvenor.sdk.base.interfaces.plugin.PayPlatform;
import com.ralvenor.sdk.base.listener.PublicResultListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.beltetia.paymentsdk.MyCardSDK;
import tw.com.beltetia.paymentsdk.baseLib.Config;

public class MyCardManager implements PayPlatform {
    private MyCardSDK myCardSDK;
    private PublicResultListener payResultListener;
    private String auth_code;
    @Override
    public void init(Activity activity) {
        myCardSDK = new MyCardSDK(activity);
    }

    @Override
    public void pay(Activity activity, HashMap<String, String> paramMap, PublicResultListener listener) {
        payResultListener = listener;

        // A missing key gives null, which is passed on as is.
        auth_code = paramMap.get("auth_code");
        if (myCardSDK == null) {
            myCardSDK = new MyCardSDK(activity);
        }
        myCardSDK.StartPayActivityForResult(false, auth_code);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored and the listener is not called.
        if (requestCode == 9999) {
            switch (resultCode) {
                // A null intent or an unparseable result fails with 40001 in the catches below.
                case Activity.RESULT_OK:
                    try {
                        String result = data.getStringExtra(Config.PaySDK_Result);

                        JSONObject resultJson = new JSONObject(result);
                        // Success needs both values at once: returnCode 1 with payResult 3. For
                        // example, returnCode 1 with payResult 0, or a missing key (read as 0),
                        // goes to PAY_FAILD.
                        if (resultJson.optInt("returnCode") == 1 && resultJson.optInt("payResult") == 3) {
                            // 成功
                            if (payResultListener != null) {
                                Bundle bundle = new Bundle();
                                // The auth_code comes from the last pay call, not from the
                                // returned result.
                                bundle.putString("auth_code", auth_code);
                                payResultListener.onSuccess(bundle);
                            }
                        }else{
                            Log.e("BaseActivity", "失败");
                            if (payResultListener != null) {
                                payResultListener.onFail(IError.PAY_FAILD, "mycard pay failed");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (payResultListener != null) {
                            payResultListener.onFail(IError.PAY_FAILD, "mycard pay failed");
                        }
                    } catch (Exception e) {
                        if (payResultListener != null) {
                            payResultListener.onFail(IError.PAY_FAILD, "mycard pay failed");
                        }
                    }
                    break;
                // Any result code other than RESULT_OK, such as RESULT_CANCELED, is reported as
                // PAY_CANCEL, though the message is the same as for failure.
                default:
                    Log.e("BaseActivity", "取消");
                    if (payResultListener != null) {
                        payResultListener.onFail(IError.PAY_CANCEL, "mycard pay failed");
                    }
                    break;
            }

        }
    }
}
