/*
 * Lazily created singleton that forwards init, login, logout and activity results to a
 * user-platform implementation looked up by class name. Every method returns silently when that
 * lookup yielded null, and isInstance lets callers check for this first.
 */
package com.ralvenor.sdk.plugin;

import android.content.Context;
import android.content.Intent;

import com.ralvenor.sdk.base.interfaces.plugin.UserPlatform;
import com.ralvenor.sdk.base.listener.PublicResultListener;
import com.ralvenor.sdk.base.utils.AppUtil;

public class GoogleLoginPlugin {

    private static UserPlatform platform;
    public static GoogleLoginPlugin instance;
    public final static byte[] lock = new byte[0];

    public static GoogleLoginPlugin getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GoogleLoginPlugin();
                }
            }
        }

        return instance;
    }

    public GoogleLoginPlugin() {
        // Static field set on each construction, so a second construction replaces the
        // implementation for all callers.
        platform = AppUtil.loadClass("com.synetra.sdk.plugin.googleLogin.UserPlatformCreator", UserPlatform.class);
    }

    public boolean isInstance() {
        return platform != null;
    }

    public void init(Context context) {
        if (platform == null) return;

        platform.init(context);
    }

    public void login(Context context, final PublicResultListener listener) {
        if (platform == null) return;

        // The listener is passed through as-is and this wrapper adds no callback of its own, so if
        // the platform is missing the listener is never called.
        platform.login(context, listener);
    }

    public void logout(Context context) {
        if (platform == null) return;

        platform.logout(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (platform == null) return;

        platform.onActivityResult(requestCode, resultCode, data);
    }
}
