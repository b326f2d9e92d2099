/*
 * Contract for an event-logging platform: init with a listener, return the GAID string, and log
 * named events with a revenue amount and Bundle parameters.
 */
package com.ralvenor.sdk.base.interfaces.plugin;

import android.content.Context;
import android.os.Bundle;

import com.ralvenor.sdk.base.listener.PublicResultListener;

public interface BasePlatform {

    void init(Context context, PublicResultListener listener);

    String getGAID(Context context);


    void logEvent(Context context, String eventName, double revenue, Bundle bundle);
}
