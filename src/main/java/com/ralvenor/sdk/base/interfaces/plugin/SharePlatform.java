/*
 * Contract for a share provider. initShare receives a listener, doShare takes an int share type
 * and a Bundle, and onShareActivityResult receives activity results.
 */
package com.ralvenor.sdk.base.interfaces.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvenor.sdk.base.listener.PublicResultListener;

public interface SharePlatform {

    void initShare(Context mContext, PublicResultListener mPublicResultListener);

    void doShare(Context mContext, int shareType, Bundle data);

    void onShareActivityResult(int requestCode, int resultCode, Intent data);


}
