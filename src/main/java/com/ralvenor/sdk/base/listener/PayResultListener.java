/*
 * Billing callbacks that report the purchase and consume steps separately. Successes carry a
 * GooglePayInfo and failures a Bundle, with cancel and a code-plus-text report besides.
 */
package com.ralvenor.sdk.base.listener;

import android.os.Bundle;

import com.ralvenor.sdk.base.model.pay.GooglePayInfo;

public interface PayResultListener {

    void onPurchasesSuccess(GooglePayInfo purchase);

    void onPurchasesFail(Bundle data);

    void onConsumeSuccess(GooglePayInfo purchase);

    void onConsumeFail(Bundle data);
    void onCancel();

    void report(int code, String deposition);
}
