/*
 * Static helpers over one private SharedPreferences file, plus fire-and-forget log reporting. Each
 * getter reads a key with a default, and each setter writes it with commit. Keys ending in an
 * underscore are prefixes joined with a per-item id, so one flag is kept per level key or role.
 * sdkLog and appLog both start from baseParams, with ids from Global that may still be unset, add
 * a code, and post to the log endpoint on a new thread.
 */
package com.ralvenor.sdk.ui.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvenor.sdk.IxleRexApplication;
import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.model.Constants;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.utils.OtherUtils;

import java.util.HashMap;

/**
 * SDK 本地保存的状态（SharedPreferences Constants.PREFS_NAME）和日志上报
 */
public class SDKInfo {

    private static final String KEY_CHANNEL_ID = "channel_id";
    /**
     * A prefix. For example, key "123*10" is stored as "level_event_123*10".
     */
    private static final String KEY_LEVEL_EVENT = "level_event_";
    /**
     * A prefix joined with role_id, giving one entry per role.
     */
    private static final String KEY_FACEBOOK_RV = "facebook_rv_";
    private static final String KEY_PV_VIDEO_PLAY = "tz_pv_video_play";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_ORDER_NOTIFY = "order_notify";
    private static final String KEY_GOOGLE_URL = "google_url";

    /**
     * 初始化前调用方可能传 null，这时用 Application 的 context
     */
    private static SharedPreferences getSp(Context context) {
        // A null context falls back to the application's context, so callers can use these helpers
        // before they hold an Activity.
        if (context == null) {
            context = IxleRexApplication.context;
        }
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    // 渠道ID（ver_status 返回的外部渠道）
    public static String getChannelId(Context context) {
        return getSp(context).getString(KEY_CHANNEL_ID, "");
    }

    public static void setChannelId(Context context, String channelId) {
        // commit writes to disk synchronously before returning, and its boolean result is ignored
        // here.
        getSp(context).edit().putString(KEY_CHANNEL_ID, channelId).commit();
    }

    // 等级事件是否已上报，key 如 "123*10"
    public static boolean getLevelEvent(Context context, String key) {
        // Returns false until setLevelEvent is called for the same key, and this class has no way
        // to clear the flag.
        return getSp(context).getBoolean(KEY_LEVEL_EVENT + key, false);
    }

    public static void setLevelEvent(Context context, String key) {
        getSp(context).edit().putBoolean(KEY_LEVEL_EVENT + key, true).commit();
    }

    // 该角色是否请求过 sat/log，请求过返回 1
    public static int getFacebookRvJson(Context context, String role_id) {
        // Returns 0 for a role never marked and 1 after setFacebookRvJson.
        return getSp(context).getInt(KEY_FACEBOOK_RV + role_id, 0);
    }

    public static void setFacebookRvJson(Context context, String role_id) {
        getSp(context).edit().putInt(KEY_FACEBOOK_RV + role_id, 1).commit();
    }

    // 宣传视频是否播放过
    public static boolean getTzPvVideoPlay(Context context) {
        return getSp(context).getBoolean(KEY_PV_VIDEO_PLAY, false);
    }

    public static void setTzPvVideoPlay(Context context, boolean played) {
        getSp(context).edit().putBoolean(KEY_PV_VIDEO_PLAY, played).commit();
    }

    // 是否自动登录
    public static boolean isAutoLogin(Context context) {
        return getSp(context).getBoolean(KEY_AUTO_LOGIN, false);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        getSp(context).edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).commit();
    }

    // 待回传的谷歌订单，多条用 "##,=,,##,!" 连接
    public static String getOrderNotify(Context context) {
        return getSp(context).getString(KEY_ORDER_NOTIFY, "");
    }

    public static void setOrderNotify(Context context, String orderNotify) {
        getSp(context).edit().putString(KEY_ORDER_NOTIFY, orderNotify).commit();
    }

    // 谷歌支付的发货通知地址
    public static String getGoogleUrl(Context context) {
        return getSp(context).getString(KEY_GOOGLE_URL, "");
    }

    public static void setGoogleUrl(Context context, String url) {
        getSp(context).edit().putString(KEY_GOOGLE_URL, url).commit();
    }

    /**
     * SDK 流程日志，子线程上报，不处理结果
     */
    public static void sdkLog(Context context, int status, String msg) {
        HashMap<String, Object> params = baseParams(context);
        params.put("code", status);
        // A null msg is sent as an empty string.
        params.put("msg", msg == null ? "" : msg);
        post(params);
    }

    /**
     * App 行为日志（按钮点击等），子线程上报，不处理结果
     */
    public static void appLog(Context context, int code) {
        HashMap<String, Object> params = baseParams(context);
        params.put("code", code);
        post(params);
    }

    /**
     * Shared by both log kinds. The caller then adds code, and msg for sdkLog.
     */
    private static HashMap<String, Object> baseParams(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", valueOf(Global.getInstance().getAppId()));
        params.put("channel_id", valueOf(Global.getInstance().getChannel_id()));
        params.put("user_id", valueOf(Global.getInstance().getUser_id()));
        // Read on the caller's thread, before the worker thread starts.
        params.put("uuid", OtherUtils.getUuid(context));
        return params;
    }

    // 未登录或未初始化时发空串，而不是 "null"
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    private static void post(final HashMap<String, Object> params) {
        // Each call starts its own thread. No result is read and failures are not reported back.
        final String url = TzApi.APP_LOG;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest.sendPost(url, AppUtil.createLinkStringByGet(params), false);
            }
        }).start();
    }
}
