/*
 * Static helpers that read device and app identity: network, settings and build identifiers, the
 * package version code, a per-install UUID kept in SharedPreferences, and the advertising ID
 * through FirebasePlugin. The MAC, Android ID and IMEI lookups turn a failure or a null into an
 * empty string, and the version code lookup turns one into 0. getUuid is the only method that
 * writes state. It is synchronized, so two first calls in one process cannot each generate and
 * store a different value.
 */
package com.ralvenor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ralvenor.sdk.IxleRexApplication;
import com.ralvenor.sdk.base.utils.LogHelper;
import com.ralvenor.sdk.plugin.FirebasePlugin;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 设备信息
 */
public class OtherUtils {

    /**
     * uuid 保存的位置，TzService.init 从这里读取
     */
    private static final String UUID_PREFS = "PreferencesTZPlatform";
    /**
     * This is the key under UUID_PREFS that holds the generated UUID. If either constant is
     * renamed, getUuid finds nothing and existing installs get a fresh value.
     */
    private static final String UUID_KEY = "uuid";

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * wlan0 的 MAC 地址，取不到时返回 ""
     */
    public static String getMAC(Context context) {
        try {
            // Any exception from enumerating interfaces or reading an address is caught below and
            // logged, and the method then returns "".
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Only the interface named wlan0 counts, compared case-insensitively, and the loop
                // returns on the first match.
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                // A wlan0 with no readable hardware address ends the search at once with ""
                // instead of trying the remaining interfaces.
                if (address == null) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // Each byte becomes two upper-case hex digits, and Formatter adds 256 to a
                    // negative byte. For example, {0x0A, (byte) 0xF3} gives "0A:F3".
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            LogHelper.w("getMAC: " + e);
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        // ANDROID_ID can come back null, and that case is mapped to "".
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    // 手机厂商
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    // 手机型号
    public static String getSystemModel() {
        return Build.MODEL;
    }

    // 系统版本
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getVersionCode(Context context) {
        try {
            // Flags 0 ask for no extra package data. If the running package cannot be found, the
            // NameNotFoundException is logged and 0 is returned.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.w("getVersionCode: " + e);
            return 0;
        }
    }

    /**
     * IMEI；Android 10 起普通应用无权读取，这时返回 ""
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager makes this line throw a NullPointerException, which the
            // catch below also turns into "".
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // SecurityException 等
            return "";
        }
    }

    /**
     * 本机 uuid，第一次调用时生成并保存
     */
    public static synchronized String getUuid(Context context) {
        // A null context falls back to the Application-held context, so callers that have no
        // context still reach the same preferences file.
        if (context == null) {
            context = IxleRexApplication.context;
        }
        SharedPreferences sp = context.getSharedPreferences(UUID_PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(UUID_KEY, null);
        // isEmpty covers both a missing key (the null default) and a stored empty string, so
        // either case generates and saves a new UUID.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the value is stored before the method returns, and
            // the calling thread blocks on that file write.
            sp.edit().putString(UUID_KEY, uuid).commit();
        }
        return uuid;
    }

    public static String getUuid() {
        return getUuid(IxleRexApplication.context);
    }

    /**
     * Google 广告 ID，阻塞调用，需在子线程
     */
    public static String getAdId(Context context) {
        return FirebasePlugin.getInstance().getGAID(context);
    }
}
