/*
 * Connects a game to TzService and reports results back through an ISDKListener. agree starts
 * initialisation, and on success initCallBack registers a logout handler, opens the login screen
 * and then tells the InitCallBack passed to setInitListener. Login results reach the ISDKListener.
 * pay, reportUserData, roleUpgrade and universal parse a JSON string and hand it to TzService,
 * printing and dropping it if parsing fails. The activity stored by agree is shared state used
 * later by the callbacks, so setListener and setInitListener must be called before agree because
 * the callbacks call both listeners directly.
 */
package com.ixlerex.tzchannellibrary.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenor.sdk.base.listener.PublicResultListener;
import com.ralvenor.sdk.http.callback.InitCallBack;
import com.ralvenor.sdk.http.callback.LogOutCallBack;
import com.ralvenor.sdk.http.callback.LoginCallBack;
import com.ralvenor.sdk.plugin.FacebookPlugin;
import com.ralvenor.sdk.ui.listener.IExitClickListener;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.widget.ExitView;
import com.ralvenor.sdk.ui.widget.roundView.RoundView;
import com.ixlerex.tzchannellibrary.ixlerex.listener.ISDKListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IXLEREX {
    /**
     * Set only by agree and used later by the logout, login and exit callbacks, so those callbacks
     * act on the last activity passed to agree.
     */
    private Activity activity;

    private static IXLEREX instance;
    private ISDKListener listener;
    private InitCallBack initListener;
    /**
     * Static and set true only in onInitSuccess, with nothing shown resetting it. Login and
     * switchAccount do nothing until it is set.
     */
    private static boolean initFirst = false;

    /**
     * Created on first call, and later calls return the same object, so the fields stored here are
     * shared by every caller.
     */
    public static IXLEREX getInstance() {
        if (instance == null) {
            instance = new IXLEREX();
        }
        return instance;
    }

    public void setListener(ISDKListener listener) {
        this.listener = listener;

    }

    public void setInitListener(InitCallBack initListener) {
        this.initListener = initListener;
    }


    /**
     * 初始化SDK
     */
    public void agree(Activity activity, String channel) {
        this.activity = activity;
        HashMap<String, Object> map = new HashMap<>();
        // Both empty and "0" mean no channel: "0" sends an empty map, while "123" sends
        // {"channel_id":"123"}.
        if (!TextUtils.isEmpty(channel) && !channel.equals("0")) {
            //渠道ID
            map.put("channel_id", channel);
        }
        TzService.getInstance().init(activity, map, initCallBack);
    }

    /**
     * Passes the level straight to TzService.sdkLog without checking it.
     */
    public void setLog(int i) {
        TzService.getInstance().sdkLog(i);
    }

    /**
     * Registered in onInitSuccess. After a logout it reopens the login screen with the same
     * loginCallBack, so a new login again reaches listener.LoginSuccess.
     */
    public class LogOutCall extends LogOutCallBack {
        @Override
        public void onLogOut() {
            //登出后重新登录
            TzService.getInstance().goToLogin(activity, loginCallBack);
        }

        @Override
        public void doExitGame() {
            activity.finish();
            // finish alone would leave the process alive; System.exit(0) ends it right after.
            System.exit(0);
        }
    }

    public LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void onLoginSuccess(String token, String user_id) {
            // The SDK gives token first, but the listener takes the uid first, so the arguments
            // are swapped here, and userName is always empty.
            listener.LoginSuccess(user_id, token, "");
        }

        @Override
        public void onLoginCancel() {

        }

        @Override
        public void onLoginFailed(String msg) {
            // Every login failure is reported with the fixed code 1005 and the SDK's message.
            listener.LoginFail(msg, 1005);
        }
    };

    public InitCallBack initCallBack = new InitCallBack() {
        @Override
        public void onInitSuccess() {
            // Set before the login screen opens, so Login calls made from now on are no longer
            // ignored.
            initFirst = true;
            // The logout handler is registered before login, so a logout during the first session
            // already reopens login.
            TzService.getInstance().gameLogOut(new LogOutCall());
            TzService.getInstance().goToLogin(activity, loginCallBack);
            // The game is told about success only after login has been requested on the activity
            // stored by agree.
            initListener.onInitSuccess();
        }

        @Override
        public void onInitFailed() {
            Log.i("TZ", "初始化失败");
            initListener.onInitFailed();
        }
    };


    /**
     * 支付
     */
    public void pay(Activity activity, String param) {
        try {
            // A malformed param is caught by the outer catch and an error in building paramTemp by
            // the inner one. Either way no payment starts and nothing is reported.
            JSONObject object = new JSONObject(param);
            // Copies a fixed set of keys. Missing strings become "" and missing ints become 0, so
            // {"price":"0.99"} sends goods_id 0 and buy_num 0. optInt also accepts a numeric
            // string such as "5".
            JSONObject paramTemp = new JSONObject();
            try {
                paramTemp.put("price", object.optString("price"));
                paramTemp.put("order_id", object.optString("order_id"));
                paramTemp.put("goods_name", object.optString("goods_name"));
                paramTemp.put("goods_desc", object.optString("goods_name"));
                paramTemp.put("goods_id", object.optInt("goods_id"));
                paramTemp.put("server_id", object.optInt("server_id"));
                paramTemp.put("server_name", object.optString("server_name"));
                paramTemp.put("buy_num", object.optInt("buy_num"));
                paramTemp.put("role_id", object.optString("role_id"));
                paramTemp.put("role_name", object.optString("role_name"));
                paramTemp.put("notify_url", object.optString("notify_url", ""));
                paramTemp.put("extra", object.optString("extra"));
                paramTemp.put("sign", object.optString("sign"));
                paramTemp.put("fv", object.optInt("fv"));
                paramTemp.put("onlineSecond", object.optInt("onlineSecond"));
                paramTemp.put("level", object.optInt("level"));
                TzService.getInstance().goToPay(activity, paramTemp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void reportUserData(Context context, String logininfo) {
        try {
            JSONObject object = new JSONObject(logininfo);
            // The whole parsed object is forwarded unchanged.
            TzService.getInstance().creatRole(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void roleUpgrade(Activity activity, String logininfo) {
        try {
            JSONObject object = new JSONObject(logininfo);
            // Same as reportUserData but goes to roleUpGrade. Malformed JSON is printed and
            // dropped.
            TzService.getInstance().roleUpGrade(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void universal(Activity activity, String logininfo) {
        try {
            JSONObject object = new JSONObject(logininfo);
            // Expects a nested object, for example {"url":{"type":"app_action","url":"..."}};
            // without one the call is dropped like unparsable JSON.
            JSONObject url = object.getJSONObject("url");
            // An unknown or missing type matches no branch and does nothing, and so does
            // "fb_ratings".
            String type = url.optString("type");//type：fb分享，fb好评，退出，app跳转，facebook分享
            String fbRoleId = url.optString("role_id");
            String appUrl = url.optString("url");
            String fbQuote = url.optString("txt");
            if ("fb_share".equals(type)) {
                TzService.getInstance().OpenFB(fbRoleId);
            } else if ("fb_ratings".equals(type)) {

            } else if ("showExitTip".equals(type)) {
                // Shows the same exit dialog as the hardware back key.
                onBackPressed(activity);
            } else if ("app_action".equals(type)) {
                // An empty url starts nothing.
                if (TextUtils.isEmpty(appUrl)) {
                    return;
                }
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(Uri.parse(appUrl));
                // ActivityNotFoundException is not a JSONException, so if nothing can view the Uri
                // it propagates to the caller.
                activity.startActivity(it);
            } else if ("facebook_share".equals(type)) {
                // Uses the "url" and "txt" values from the nested object.
                facebookShare(activity, appUrl, fbQuote);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void onBackPressed(Activity activity) {
        // Dialog work is posted to the UI thread, so this can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Works as a toggle: an open exit dialog is dismissed, otherwise the exit prompt
                // is shown.
                if (ExitView.isShow()) {
                    ExitView.DialogDismiss();
                } else {

                    TzService.exitTz(activity, new IExitClickListener() {
                        @Override
                        public void onExit() {
                            // Only onExit ends the process; onBack and onCancer leave the game
                            // running.
                            activity.finish();
                            System.exit(0);
                        }

                        @Override
                        public void onBack() {

                        }

                        @Override
                        public void onCancer() {

                        }
                    });
                }
            }
        });

    }

    /**
     * 切换账号
     */
    public void switchAccount(Activity activity) {
        TzService.getInstance().sdkLogOut();
        // After logout, Login reopens the login screen only if init has already succeeded.
        Login(activity);
    }

    public void onCreate(Activity activity) {


    }

    public void onRestart(Activity activity) {


    }

    public void onStart(Activity activity) {


    }

    public void onResume(Activity activity) {
        // Runs on every resume, with setleft(false) applied before showRoundView.
        TzService.getInstance().onResume(activity);
        RoundView.getInstance().setleft(false);
        RoundView.getInstance().showRoundView(activity);
    }

    public void onPause(Activity activity) {
        TzService.getInstance().onPause();
        // The round view is hidden on pause and reshown by onResume. onDestroy closes it for good.
        RoundView.getInstance().hideRoundView();
    }

    public void onStop(Activity activity) {


    }

    public void onDestroy(Activity activity) {
        RoundView.getInstance().closeRoundView();
    }

    public void Login(Activity activity) {
        // Calls made before init succeeds are ignored without any callback.
        if (initFirst) {
            TzService.getInstance().goToLogin(activity, loginCallBack);
        }
    }

    private void facebookShare(Activity activity, String url, String quote) {
        // Both share callbacks are empty, so share results never reach the game.
        FacebookPlugin.getInstance().initShare(activity, new PublicResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {

            }

            @Override
            public void onFail(int code, String message) {

            }

        });

        Bundle bundle = new Bundle();
        // The share data goes in a Bundle under the keys "url" and "quote".
        bundle.putString("url", url);
        bundle.putString("quote", quote);
        FacebookPlugin.getInstance().doShare(activity, 0, bundle);

    }
}
