// Stand-in for the Facebook Android SDK's FacebookSdk (com.facebook:facebook-core): it only
// records that the SDK was initialised; nothing is sent to Facebook.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i("FacebookSdk", "sdkInitialize " + applicationContext.getPackageName());
    }
}
