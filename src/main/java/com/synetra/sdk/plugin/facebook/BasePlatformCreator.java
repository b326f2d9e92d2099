/*
 * Factory that returns a new FacebookManager as the BasePlatform on each call.
 */
package com.synetra.sdk.plugin.facebook;

import com.ralvenor.sdk.base.interfaces.plugin.BasePlatform;

public class BasePlatformCreator {
    public static BasePlatform create() {
        return new FacebookManager();
    }
}
