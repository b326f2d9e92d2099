/*
 * Factory that returns a new GoogleLoginManager as the UserPlatform on each call.
 */
package com.synetra.sdk.plugin.googleLogin;

import com.ralvenor.sdk.base.interfaces.plugin.UserPlatform;

public class UserPlatformCreator {
    public static UserPlatform create() {
        return new GoogleLoginManager();
    }
}
