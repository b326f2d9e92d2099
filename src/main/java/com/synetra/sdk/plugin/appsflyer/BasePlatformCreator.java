/*
 * Factory that returns a new AppsFlyer-backed BasePlatform on each call.
 */
package com.synetra.sdk.plugin.appsflyer;

import com.ralvenor.sdk.base.interfaces.plugin.BasePlatform;

public class BasePlatformCreator {
    public static BasePlatform create() {
        return new AppsflyerManager();
    }
}
