/*
 * Returns a new FacebookManager on each call, so its callback manager is not shared with other
 * instances.
 */
package com.synetra.sdk.plugin.facebook;

import com.ralvenor.sdk.base.interfaces.plugin.SharePlatform;

public class SharePlatformCreator  {

    public static SharePlatform create() {
        return new FacebookManager();
    }
}
