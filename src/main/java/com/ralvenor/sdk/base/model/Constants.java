/*
 * Shared constants, including the preferences file name under which GooglePayConfig stores its
 * order maps.
 */
package com.ralvenor.sdk.base.model;

public class Constants {
    public static final String UTIL_VERSION_CODE = "1.0.0";
    public static final String PREFS_NAME = "PreferencesTZPlatform";
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
}
