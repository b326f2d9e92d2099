/*
 * Click listener that drops taps coming too soon after the last accepted one, passing them to
 * onFastClick instead.
 */
package com.ralvenor.sdk.ui.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：距上一次有效点击不足 timeInterval 毫秒的点击走 onFastClick，否则走 onSingleClick
 */
public abstract class CustomClickListener implements View.OnClickListener {
    /**
     * -1 means no accepted click yet, so the first click always passes.
     */
    private long mLastClickTime = -1;
    private long timeInterval = 1000L;

    public CustomClickListener() {
    }

    public CustomClickListener(long interval) {
        this.timeInterval = interval;
    }

    @Override
    public void onClick(View v) {
        long nowTime = SystemClock.elapsedRealtime();
        // With a 1000 ms interval and an accepted click at 5000, a click at 5800 is fast and does
        // not move the mark, so a click at 6000 passes. elapsedRealtime is unaffected by
        // wall-clock changes.
        if (mLastClickTime >= 0 && nowTime - mLastClickTime < timeInterval) {
            onFastClick();
        } else {
            mLastClickTime = nowTime;
            onSingleClick(v);
        }
    }

    protected abstract void onSingleClick(View v);

    protected abstract void onFastClick();
}
