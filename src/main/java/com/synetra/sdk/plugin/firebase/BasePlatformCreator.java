/*
 * Factory that returns a new FirebaseManager as the BasePlatform on each call.
 */
package com.synetra.sdk.plugin.firebase;

import com.ralvenor.sdk.base.interfaces.plugin.BasePlatform;

public class BasePlatformCreator {
    public static BasePlatform create() {
        return new FirebaseManager();
    }
}
