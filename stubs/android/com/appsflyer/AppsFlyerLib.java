// Stand-in for the AppsFlyer SDK's AppsFlyerLib: start reports an organic install to the
// conversion listener (af_status "Organic", is_first_launch true on the app's first start),
// on the main thread after start returns; nothing is sent.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer_standin";

    private static volatile AppsFlyerLib instance;
    private static final byte[] lock = new byte[0];

    private String devKey;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppsFlyerLib();
                }
            }
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        final Context app = context.getApplicationContext();
        Log.i(TAG, "start, dev key set: " + (devKey != null && devKey.length() > 0));
        if (conversionListener == null) return;
        final AppsFlyerConversionListener listener = conversionListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                long installTime = sp.getLong("install_time", 0);
                boolean first = installTime == 0;
                if (first) {
                    installTime = System.currentTimeMillis();
                    sp.edit().putLong("install_time", installTime).apply();
                }
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("af_status", "Organic");
                data.put("af_message", "organic install");
                data.put("is_first_launch", first);
                data.put("install_time", String.valueOf(installTime));
                listener.onConversionDataSuccess(data);
            }
        });
    }

    /**
     * Created once per install and kept in preferences.
     */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
