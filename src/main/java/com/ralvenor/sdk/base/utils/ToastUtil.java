/*
 * Shows a long or short toast; both public methods go through one helper that drops empty input
 * and moves the work to the main looper when needed.
 */
package com.ralvenor.sdk.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast 提示，任意线程可调用，在主线程显示
 */
public class ToastUtil {

    public static void toastLongMessage(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void toastShortMessage(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    private static void show(final Context context, final String msg, final int duration) {
        // A null context or a null or empty message is ignored, so no blank toast appears.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        };
        // On the main thread the toast shows at once; from other threads it is posted and shows
        // later, so the caller does not wait for it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
