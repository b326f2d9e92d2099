/*
 * Loads three separate platform implementations for events, user login and sharing behind one
 * lazily created singleton. Each call goes to the implementation it needs and does nothing if that
 * one failed to load. The isShare flag is set by doShare and cleared by login, and it decides
 * which implementation receives onActivityResult, so the result goes to whichever flow was started
 * last.
 */
package com.ralvenor.sdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvenor.sdk.base.interfaces.plugin.BasePlatform;
import com.ralvenor.sdk.base.interfaces.plugin.SharePlatform;
import com.ralvenor.sdk.base.interfaces.plugin.UserPlatform;
import com.ralvenor.sdk.base.listener.PublicResultListener;
import com.ralvenor.sdk.base.utils.AppUtil;

public class FacebookPlugin {

    private static BasePlatform basePlatform;
    private static UserPlatform userPlatform;
    private static SharePlatform sharePlatform;
    public static FacebookPlugin instance;
    /**
     * Starts false, so results that arrive before any login or share go to the user platform.
     */
    private boolean isShare = false;
    public final static byte[] lock = new byte[0];

    public static FacebookPlugin getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FacebookPlugin();
                }
            }
        }

        return instance;
    }

    public FacebookPlugin() {
        // Each lookup is independent, so any of the three may be null while the others still work.
        basePlatform = AppUtil.loadClass("com.synetra.sdk.plugin.facebook.BasePlatformCreator", BasePlatform.class);
        userPlatform = AppUtil.loadClass("com.synetra.sdk.plugin.facebook.UserPlatformCreator", UserPlatform.class);
        sharePlatform = AppUtil.loadClass("com.synetra.sdk.plugin.facebook.SharePlatformCreator", SharePlatform.class);
    }

    public void init(Context context) {
        if (userPlatform == null) return;

        userPlatform.init(context);
    }

    public void login(Context context, final PublicResultListener listener) {
        if (userPlatform == null) return;

        isShare = false;
        userPlatform.login(context, listener);
    }

    public void logout(Context context) {
        if (userPlatform == null) return;

        userPlatform.logout(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a given isShare value only one branch can fire; for example, after doShare only
        // onShareActivityResult runs.
        if (userPlatform != null && !isShare)
            userPlatform.onActivityResult(requestCode, resultCode, data);
        if (sharePlatform != null && isShare)
            sharePlatform.onShareActivityResult(requestCode, resultCode, data);
    }

    public void initShare(Context context, PublicResultListener listener) {
        if (sharePlatform == null) return;

        sharePlatform.initShare(context, listener);
    }

    /**
     * 执行分享
     */
    public void doShare(Context context, int type, Bundle params) {
        if (sharePlatform == null) return;
        // Set only after the null check, so a missing share platform leaves the routing flag
        // unchanged.
        isShare = true;
        sharePlatform.doShare(context, type, params);
    }

    public void logEvent(Context context, String eventValue) {
        if (basePlatform == null) return;

        // The two shorter overloads pass a value of 0, and only the four-argument one forwards a
        // caller value; this one also passes null params.
        basePlatform.logEvent(context, eventValue, 0, null);
    }

    public void logEvent(Context context, String eventValue, Bundle params) {
        if (basePlatform == null) return;

        basePlatform.logEvent(context, eventValue, 0, params);
    }

    public void logEvent(Context context, String eventValue, double value, Bundle params) {
        if (basePlatform == null) return;

        basePlatform.logEvent(context, eventValue, value, params);
    }
}
