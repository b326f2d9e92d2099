/*
 * Reports one outcome: a Bundle on success, or a code and description on failure.
 */
package com.ralvenor.sdk.base.listener;

import android.os.Bundle;

public interface PublicResultListener {

    void onSuccess(Bundle data);

    void onFail(int code, String describe);


}
