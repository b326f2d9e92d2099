/*
 * Static helpers that write and read one string in a named private preferences file; each call
 * reopens the file by name, so readers must pass the same prefsName as the writer to see its
 * values.
 */
package com.ralvenor.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，GooglePayConfig 继承它
 */
public class SharePrefController {

    public static void putStringData(String prefsName, Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // commit：游戏退出时会直接 System.exit，先落盘
        sp.edit().putString(key, value).commit();
    }

    public static String getStringData(String prefsName, Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns defValue when the key is absent.
        return sp.getString(key, defValue);
    }
}
