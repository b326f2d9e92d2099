/*
 * Starts AppsFlyer attribution and passes the install conversion data to the host listener. init
 * reads the dev key from a string resource looked up by name, builds a conversion listener, then
 * initialises and starts the AppsFlyer singleton. If the resource is absent, init returns before
 * any of that, so no callback ever fires. On success the conversion map, with the device's
 * AppsFlyer UID added, goes to the listener as JSON, and both failure callbacks report code 0.
 * logEvent does nothing and getGAID returns null.
 */
package com.synetra.sdk.plugin.appsflyer;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.ralvenor.sdk.base.interfaces.plugin.BasePlatform;
import com.ralvenor.sdk.base.listener.PublicResultListener;
import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.base.utils.LogHelper;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class AppsflyerManager implements BasePlatform {
    @Override
    public void init(final Context context, final PublicResultListener sdkResultListener) {
        String key = "";

        // A result of 0 is taken as "no key configured", and init returns without starting the SDK
        // or calling the listener.
        int id = FileUtil.getResIdFromFileName(context, "string", "tz_af_secret_key");
        if (id == 0) return;
        else key = context.getResources().getString(id);

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(final Map<String, Object> conversionData) {
                // The map is changed before it is serialised, so the UID appears in the JSON given
                // to the listener.
                conversionData.put("AppsFlyerUID",AppsFlyerLib.getInstance().getAppsFlyerUID(context.getApplicationContext()));
                // Every entry becomes a JSON field, and the string is placed under key json_map.
                String referInfo = new JSONObject(conversionData).toString();
                Bundle bundle = new Bundle();
                bundle.putString("json_map", referInfo);
                sdkResultListener.onSuccess(bundle);
                for (String attrName : conversionData.keySet()) {
                    LogHelper.w(   "Conversion attribute: " + attrName + " = " + conversionData.get(attrName));
                }

                // requireNonNull throws if af_status is missing, but the listener has already been
                // called above, so delivery of the success result is not affected.
                String status = Objects.requireNonNull(conversionData.get("af_status")).toString();
                if (status.equals("Organic")) {
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogHelper.w("[appsflyer] error getting conversion data: " + errorMessage);
                // Code 0 is used for both conversion and attribution failures, so callers can't
                // tell them apart by code.
                sdkResultListener.onFail(0,errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogHelper.w("[appsflyer] attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogHelper.w("[appsflyer] error onAttributionFailure : " + errorMessage);
                sdkResultListener.onFail(0,errorMessage);
            }
        };
        // init registers the key and listener on the singleton, and this must happen before start
        // begins tracking.
        AppsFlyerLib.getInstance().init(key, conversionListener, context);
        AppsFlyerLib.getInstance().start(context);
    }

    @Override
    public void logEvent(Context context, String eventName, double eventValue, Bundle eventParams) {

    }

    @Override
    public String getGAID(Context context) {
        return null;
    }
}
