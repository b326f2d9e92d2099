/*
 * Welcome dialog shown at the end of login that finishes the login either when its timer ends or
 * whenever it is dismissed. show starts a 1200 ms timer whose runnable calls dismiss, and dismiss
 * always calls loginFinish. The finished flag makes loginFinish run once, whether it is reached
 * through the timer, an early dismiss or a failed show. Finishing sets the login state, reports
 * the token and user id to the game callback, shows the round view and triggers the two uploads in
 * TzService.
 */
package com.ralvenor.sdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.http.callback.LoginCallBack;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.widget.roundView.RoundView;

/**
 * 登录结束：欢迎提示，稍后（或关闭时立即）完成登录并通知游戏
 */
public class AutoLoginDialog extends Dialog {
    /**
     * How long the welcome stays on screen before it closes itself, in milliseconds.
     */
    private static final long SHOW_TIME = 1200;
    private Activity activity;
    private LoginCallBack loginCallBack;
    /**
     * Guards loginFinish so that the callback and uploads run only once per dialog.
     */
    private boolean finished = false;
    /**
     * Bound to the main looper, so the timed dismiss runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public AutoLoginDialog(Activity activity, LoginCallBack loginCallBack, String reply) {
        super(activity, FileUtil.getResIdFromFileName(activity, "style", "AutoLoginDialog"));
        this.activity = activity;
        this.loginCallBack = loginCallBack;
        setCanceledOnTouchOutside(false);
        Log.v("ralvenorSdk", "登录返回：" + reply);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FileUtil.getResIdFromFileName(activity, "layout", "ralvenor_auto_login"));
        // Shows the nickname, falls back to the user name when the nickname is empty, and uses an
        // empty string when both are null.
        String name = Global.getInstance().getNick();
        if (TextUtils.isEmpty(name)) {
            name = Global.getInstance().getUserName();
        }
        TextView tvWelcome = findViewById(FileUtil.getResIdFromFileName(activity, "id", "tv_welcome"));
        tvWelcome.setText(activity.getResources().getString(
                FileUtil.getResIdFromFileName(activity, "string", "tz_login_welcome"), name == null ? "" : name));
    }

    @Override
    public void show() {
        try {
            super.show();
            // The timer is scheduled only after super.show succeeds.
            handler.postDelayed(finishRunnable, SHOW_TIME);
        } catch (Exception e) {
            // 界面已不可用时直接完成登录
            Log.v("ralvenorSdk", "欢迎弹窗无法显示：" + e);
            loginFinish();
        }
    }

    @Override
    public void dismiss() {
        // Cancels the pending timer so that a manual dismiss is not followed by a second timed
        // one.
        handler.removeCallbacks(finishRunnable);
        // super.dismiss is skipped when the dialog was never shown, as in the failed-show path.
        // loginFinish still runs.
        if (isShowing()) {
            super.dismiss();
        }
        loginFinish();
    }

    private void loginFinish() {
        // A second call, for example from a timed dismiss after the catch path, returns here.
        if (finished) {
            return;
        }
        finished = true;
        Global.getInstance().setLoginState(true);
        if (loginCallBack != null) {
            loginCallBack.onLoginSuccess(Global.getInstance().getToken(), Global.getInstance().getUser_id());
        }
        RoundView.getInstance().showRoundView(activity);
        TzService.getInstance().uploadConsume();
        TzService.getInstance().uploadingOrder();
    }
}
