/*
 * Factory that returns a new FacebookManager as the UserPlatform on every call.
 */
package com.synetra.sdk.plugin.facebook;

import com.ralvenor.sdk.base.interfaces.plugin.UserPlatform;

public class UserPlatformCreator {
    public static UserPlatform create() {
        return new FacebookManager();
    }
}
