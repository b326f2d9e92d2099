/*
 * Singleton wrapper around one platform implementation loaded by class name, offering init, event
 * logging and getGAID. Each of these is a no-op, or returns an empty result, when the load
 * returned null.
 */
package com.ralvenor.sdk.plugin;

import android.content.Context;
import android.os.Bundle;

import com.ralvenor.sdk.base.interfaces.plugin.BasePlatform;
import com.ralvenor.sdk.base.utils.AppUtil;

public class FirebasePlugin {

    private static BasePlatform platform;
    public static FirebasePlugin instance;
    public final static byte[] lock = new byte[0];

    public static FirebasePlugin getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FirebasePlugin();
                }
            }
        }

        return instance;
    }

    public FirebasePlugin() {
        platform = AppUtil.loadClass("com.synetra.sdk.plugin.firebase.BasePlatformCreator", BasePlatform.class);
    }

    public boolean isInstance() {
        return platform != null;
    }

    public void init(Context context) {
        if (platform == null) return;

        // No listener is given to the platform here, so this wrapper reports nothing back from
        // init.
        platform.init(context, null);
    }

    public void logEvent(Context context, String eventValue, Bundle params) {
        if (platform == null) return;

        platform.logEvent(context, eventValue, 0, params);
    }

    public String getGAID(Context context) {
        // Returns an empty string rather than null when no implementation loaded, so callers can
        // treat the result as non-null.
        if (platform == null) return "";

        return platform.getGAID(context);
    }
}
