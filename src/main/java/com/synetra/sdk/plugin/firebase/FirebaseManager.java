/*
 * Sends analytics events to Firebase Analytics and reads the Google advertising ID. The analytics
 * instance is fetched in init, or on the first logEvent if init has not run. eventValue is
 * ignored, and only the name and params are logged.
 */
package com.synetra.sdk.plugin.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvenor.sdk.base.interfaces.plugin.BasePlatform;
import com.ralvenor.sdk.base.listener.PublicResultListener;

import java.io.IOException;

public class FirebaseManager implements BasePlatform {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init(Context context, PublicResultListener sdkResultListener) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void logEvent(Context context, String eventName, double eventValue, Bundle eventParams) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        mFirebaseAnalytics.logEvent(eventName, eventParams);
    }

    @Override
    public String getGAID(Context context) {
        //获取Google ID
        try {
            // getAdvertisingIdInfo blocks on I/O and must not run on the main thread. Any of the
            // three caught failures returns an empty string rather than null.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return adInfo.getId();
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            return "";
        }
    }
}
