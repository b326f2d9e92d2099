/*
 * Thin wrappers over android.util.Log. The three- and four-argument overloads log under the
 * caller's tag, prefixing the message with a fixed util version string, the SDK version when
 * given, and the function name, each on its own line. The one-argument w, printLine and printJson
 * log at warn priority under the fixed tag ralvenorSdk. printJson pretty-prints JSON text and
 * writes it one line per entry between the two borders from printLine.
 */
package com.ralvenor.sdk.base.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogHelper {

    /**
     * On Android this is "\n", matching the newlines that toString(4) produces, which is what
     * printJson splits on.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static void v(String TAG, String funcName, String msg) {
        // Layout: the util version line, the function line, then the message after a label, joined
        // with "\n".
        Log.v(TAG,"Util版本号:" + "1.0.0" + "\n"  + "调用函数:" + funcName +
                "\n日志信息:" + msg);
    }

    public static void v(String TAG, String funcName, String msg, String version) {
        Log.v(TAG,"Util版本号: " + "1.0.0" + "\n" + "SDK版本号:" + version + "\n" +
                "调用函数:" + funcName +"\n日志信息:" + msg);
    }

    public static void d(String TAG, String funcName, String msg) {
        Log.d(TAG, "Util版本号:" + "1.0.0" + "\n" +
                "调用函数:" + funcName +"\n调试日志信息:" + msg);
    }

    public static void d(String TAG, String funcName, String msg, String version) {
        // The version overloads add one line with the given SDK version between the util version
        // and the function name.
        Log.d(TAG, "Util版本号:" + "1.0.0" + "\n" +
                "SDK版本号:" + version + "\n" +
                "调用函数:" + funcName +"\n调试日志信息:" + msg);
    }

    public static void i(String TAG, String funcName, String msg) {
        Log.d(TAG,"Util版本号:" + "1.0.0" + "\n" +
                "调用函数:" + funcName + "\n提示日志信息:" + msg);
    }

    public static void i(String TAG, String funcName, String msg, String version) {
        Log.d(TAG,"Util版本号:" + "1.0.0" + "\n" +
                "SDK版本号:" + version + "\n" +
                "调用函数:" + funcName + "\n提示日志信息:" + msg);
    }

    public static void w(String msg) {
        // The only overload that logs at warn priority, always under the tag "ralvenorSdk".
        Log.w("ralvenorSdk", msg);
    }

    public static void w(String TAG, String funcName, String msg) {
        Log.d(TAG,"Util版本号:" + "1.0.0" + "\n" +
                "调用函数:" + funcName + "\n警告日志信息:" + msg);
    }

    public static void w(String TAG, String funcName, String msg, String version) {
        Log.d(TAG,"Util版本号:" + "1.0.0" + "\n" +
                "SDK版本号:" + version + "\n" +
                "调用函数:" + funcName + "\n警告日志信息:" + msg);
    }

    public static void e(String TAG, String funcName, String msg) {
        Log.d(TAG,"Util版本号:" + "1.0.0" + "\n" +
                "调用函数:" + funcName +"\n异常日志信息:" + msg);
    }

    public static void e(String TAG, String funcName, String msg, String version) {
        Log.d(TAG,"Util版本号:" + "1.0.0" + "\n" +
                "SDK版本号:" + version + "\n" +
                "调用函数:" + funcName +"\n异常日志信息:" + msg);
    }

    public static void printLine(boolean isTop) {
        // isTop picks which of two fixed border strings is written; printJson writes the top one
        // before its lines and the bottom one after.
        if (isTop) {
            Log.w("ralvenorSdk", "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        } else {
            Log.w("ralvenorSdk", "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        }
    }

    public static void printJson(String msg, String headString) {

        String message;

        // Text starting with { or [ is parsed and re-indented four spaces per level. Other text,
        // or text that fails to parse, is logged as given. A null msg throws NullPointerException
        // at startsWith.
        try {
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                message = jsonObject.toString(4);
            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                message = jsonArray.toString(4);
            } else {
                message = msg;
            }
        } catch (JSONException e) {
            message = msg;
        }

        printLine(true);

        // headString becomes the first framed line. A separator inside headString or msg also
        // splits there.
        message = headString + LINE_SEPARATOR + message;
        String[] lines = message.split(LINE_SEPARATOR);
        for (String line : lines) {
            // Each line is its own log entry with a fixed prefix, so a long pretty-printed
            // document is not sent as one entry.
            Log.w("ralvenorSdk", "║ " + line);
        }

        printLine(false);
    }

}
