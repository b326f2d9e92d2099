/*
 * Wraps a platform implementation, which AppUtil.loadClass looks up by class name, in a lazily
 * created singleton that offers init and event logging. If the lookup yields null, isInstance
 * reports false and init and logEvent return without doing anything, so callers need no null
 * checks of their own.
 */
package com.ralvenor.sdk.plugin;

import android.content.Context;
import android.os.Bundle;

import com.ralvenor.sdk.base.interfaces.plugin.BasePlatform;
import com.ralvenor.sdk.base.listener.PublicResultListener;
import com.ralvenor.sdk.base.utils.AppUtil;

public class AppsFlyerPlugin {

    private static BasePlatform platform;
    public static AppsFlyerPlugin instance;
    public final static byte[] lock = new byte[0];

    public static AppsFlyerPlugin getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppsFlyerPlugin();
                }
            }
        }

        return instance;
    }

    public AppsFlyerPlugin() {
        // platform is static but set here, so constructing another instance replaces the shared
        // implementation for every caller.
        platform = AppUtil.loadClass("com.synetra.sdk.plugin.appsflyer.BasePlatformCreator", BasePlatform.class);
    }

    public boolean isInstance() {
        return platform != null;
    }

    public void init(Context context, PublicResultListener listener) {
        if (platform == null) return;

        platform.init(context, listener);
    }

    public void logEvent(Context context, String eventValue, Bundle params) {
        if (platform == null) return;

        platform.logEvent(context, eventValue, 0, params);
    }
}
