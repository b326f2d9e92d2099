/*
 * Sorts the active network connection into one of four int codes, so callers can branch on
 * connectivity without using ConnectivityManager themselves.
 */
package com.ralvenor.sdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtils {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    /**
     * 当前连接类型：0 无网络，1 WIFI，2 移动网络，3 其他（如以太网）
     */
    public static int getAPNType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service and no active network both fall into the not-connected branch
            // below.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            }
            // Any connected type other than Wi-Fi or mobile lands here.
            return NETWORK_OTHER;
        } catch (SecurityException e) {
            // 没有 ACCESS_NETWORK_STATE 权限
            LogHelper.w("getAPNType: " + e.getMessage());
            // A missing permission is reported the same as having no network, so callers cannot
            // tell the two apart.
            return NETWORK_NONE;
        }
    }
}
