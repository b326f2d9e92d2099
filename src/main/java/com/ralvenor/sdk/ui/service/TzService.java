/*
 * Drives a game SDK's startup, login, payment and event reporting from one shared instance. init
 * copies app, channel and device values into the Global singleton, waits at most about 600 ms in
 * MPermission, and then initTwo fetches the remote configuration, stores its switches in Global
 * and reports the outcome through InitCallBack, sometimes after a one-time video dialog. goToLogin
 * picks automatic login from the saved account list or shows the login dialog. goToPay asks the
 * server for a payment mode and routes to an activity, a dialog or Google billing. uploadingOrder
 * replays stored Google payment notifications, and most network work runs on new threads that
 * answer through CallBackUtil callbacks.
 */
package com.ralvenor.sdk.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.base.model.Constants;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.base.utils.LogHelper;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.http.callback.InitCallBack;
import com.ralvenor.sdk.http.callback.LogOutCallBack;
import com.ralvenor.sdk.http.callback.LoginCallBack;
import com.ralvenor.sdk.http.callback.YxCfgCallBack;
import com.ralvenor.sdk.module.pay.PayManager;
import com.ralvenor.sdk.plugin.FacebookPlugin;
import com.ralvenor.sdk.plugin.FirebasePlugin;
import com.ralvenor.sdk.plugin.GoogleLoginPlugin;
import com.ralvenor.sdk.ui.activity.PayActivity;
import com.ralvenor.sdk.ui.activity.PayDialog;
import com.ralvenor.sdk.ui.activity.UpdateActivity;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.listener.IExitClickListener;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.view.FbScoreDialog;
import com.ralvenor.sdk.ui.view.LoginDialog;
import com.ralvenor.sdk.ui.view.SideDialog;
import com.ralvenor.sdk.ui.view.SmallDialog;
import com.ralvenor.sdk.ui.view.VideoDialog;
import com.ralvenor.sdk.ui.widget.ExitView;
import com.ralvenor.sdk.ui.widget.RealNameView;
import com.ralvenor.sdk.ui.widget.roundView.RoundView;
import com.ralvenor.sdk.utils.DataReporting;
import com.ralvenor.sdk.utils.OtherUtils;
import com.ralvenor.sdk.utils.core.CoreFuncUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the caller's context, activity and callbacks in mutable fields that the UI thread and the
 * worker threads started here both read. init or goToLogin must run first, because most methods
 * read context from those fields and never check it for null.
 */
public class TzService {
    /**
     * Created lazily by getInstance and never replaced, so every caller shares the same fields and
     * callbacks.
     */
    private static TzService service;
    private static String TAG = "ralvenorSdk";
    /**
     * Assigned by init and again by goToLogin. The request, logging and resource lookups across
     * the class read it, so calling them before either of those leaves them with no context.
     */
    public Context context;
    /**
     * Assigned only in goToLogin. showDialog and OpenFB test it for null, but login, autoLogin and
     * uploadConsume use it directly and so depend on goToLogin having run.
     */
    public Activity activity;
    private LoginCallBack loginCall;
    private LogOutCallBack logOutCall;
    private InitCallBack initCallBack;
    public LoginDialog loginDialog;
    /**
     * Guards the manual-login branch of login so that a second login dialog is not built while
     * this is true. This class only ever sets it to true.
     */
    public boolean isLoginShow = false;
    public SideDialog sideDialog;
    /**
     * Time in milliseconds of the last goToPay attempt. isQuickClick rewrites it on every call,
     * rejected ones included.
     */
    private long clickTime;
    public IExitClickListener listener;
    /**
     * Loading dialog that showDialog builds on first use and reuses afterward. closeDialog
     * dismisses it but never clears the field.
     */
    protected SmallDialog dialog;
    // 为true时提前结束等待并继续初始化
    public boolean OnIdsAvalid = false;

    /**
     * Returns the shared instance. The second null check inside the lock means two threads that
     * both saw null outside it still end up with a single object.
     */
    public static TzService getInstance() {
        if (service == null) {
            synchronized (TzService.class) {
                if (service == null) {
                    service = new TzService();
                }
            }
        }
        return service;
    }

    public LoginCallBack getLoginCall() {
        return loginCall;
    }

    public void setLoginCall(LoginCallBack loginCall) {
        this.loginCall = loginCall;
    }

    public LogOutCallBack getLogOutCall() {
        return logOutCall;
    }

    /**
     * Entry point for startup. It records the context and callback, fills Global with display,
     * device and id values, resolves the app, channel and WeChat ids, and then hands off to
     * MPermission, right away or after one second. The initCallBack stored here is the one that
     * initTwo and getChannelId later call with success or failure.
     */
    public void init(final Activity activity, HashMap<String, Object> map, InitCallBack initCallBack) {
        Log.v(TAG, "进入初始化");
        // A TzApi.test value of -1 only adds a long toast. Startup continues the same way for
        // every value.
        if (TzApi.test == -1) {
            ToastUtil.toastLongMessage(activity, "当前是测试环境 ，只对测试人员使用");
        }
        // Only context is set here. The activity field stays whatever goToLogin last stored.
        this.context = activity;
        this.initCallBack = initCallBack;
        // Everything written to Global below is read later by the request builders in this class,
        // such as getTt, initTwo and goToPay.
        Global instance = Global.getInstance();
        Resources resources = context.getResources(); //获取资源
        Display display = OtherUtils.getWindowManager(context).getDefaultDisplay();
        // Global receives the application context rather than the activity passed in.
        instance.setmContext(context.getApplicationContext());
        // Width and height come from the default display's getWidth and getHeight at the moment
        // init runs.
        instance.setWidth(display.getWidth());
        instance.setHeight(display.getHeight());
        instance.setMac(OtherUtils.getMAC(context));
        instance.setAndroidId(OtherUtils.getAndroidId(context));
        instance.setPhoneModel(OtherUtils.getDeviceBrand() + " " + OtherUtils.getSystemModel());
        instance.setSysVer(OtherUtils.getSystemVersion());
        // 是否允许接入方
        boolean isAllow = true;
        // Only the exact resource value "false" stops the ids in the caller's map from being used.
        // Any other text leaves them allowed.
        String tzAllow = resources.getString(FileUtil.getResIdFromFileName(context, "string", "tz_import_id_allow"));
        if (tzAllow != null && tzAllow.equals("false")) {
            isAllow = false;
        }
        // The caller's map wins only when allowed and the key is present. String.valueOf turns a
        // value of 1024 into "1024" and a null value into the text "null". Otherwise the tz_app_id
        // resource is used.
        if (isAllow && map.containsKey("app_id")) {
            instance.setAppId(String.valueOf(map.get("app_id")));
        } else {
            instance.setAppId(resources.getString(FileUtil.getResIdFromFileName(context, "string", "tz_app_id")));
        }
        // Channel precedence is the map entry, then the channel id kept by SDKInfo, which
        // getChannelId can write, then the tz_channel_id resource.
        if (isAllow && map.containsKey("channel_id")) {
            instance.setChannel_id(String.valueOf(map.get("channel_id")));
        } else if (!TextUtils.isEmpty(SDKInfo.getChannelId(context))) {
            instance.setChannel_id(SDKInfo.getChannelId(context));
        } else {
            instance.setChannel_id(resources.getString(FileUtil.getResIdFromFileName(context, "string", "tz_channel_id")));
        }
        // Constants.WX_APP_ID is static, so every init overwrites whatever the previous one set.
        if (isAllow && map.containsKey("wx_app_id")) {
            Constants.WX_APP_ID = String.valueOf(map.get("wx_app_id"));
        } else {
            Constants.WX_APP_ID = resources.getString(FileUtil.getResIdFromFileName(context, "string", "tz_wx_app_id"));
        }
        instance.setGetVersionCode(OtherUtils.getVersionCode(context));
        // The app_ver value comes from the tz_platform_id resource, not from the package version
        // read just above.
        instance.setApp_ver(resources.getString(FileUtil.getResIdFromFileName(context, "string", "tz_platform_id")));

        // A missing or empty stored uuid only adds a one-second delay before MPermission. Both
        // branches reach the same method.
        SharedPreferences sharedPreferences = context.getSharedPreferences("PreferencesTZPlatform", Context.MODE_PRIVATE);
        String uuid = sharedPreferences.getString("uuid", null);
        if (TextUtils.isEmpty(uuid) || uuid.equals("")) {
            // uuid为空时延迟1秒再继续初始化
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MPermission(activity);
                }
            }, 1000);
        } else {
            MPermission(activity);
        }

    }

    /**
     * Asks VR_INFO for the game's channel. Only when is_auth is 0 and channel_id parses to a
     * positive number is the new channel saved both in SDKInfo and in Global. For example, data of
     * {"is_auth":0,"channel_id":"35"} switches the channel to 35, while "0" leaves it unchanged.
     * Any parse problem is logged and initTwo still runs. A transport failure, or an app id that
     * Integer.valueOf cannot parse, ends in onInitFailed instead.
     */
    private void getChannelId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> mChannValueParams = new HashMap<String, Object>();
                    mChannValueParams.put("game_id", Integer.valueOf(Global.getInstance().getAppId()));
                    mChannValueParams.put("ver", Global.getInstance().getGetVersionCode());
                    HttpRequest.sendGetTwo(TzApi.VR_INFO, AppUtil.createLinkStringByGet(mChannValueParams), new CallBackUtil() {
                        @Override
                        public void onResponse(String str) {
                            try {
                                // A missing data object makes jsonObject null, and the resulting
                                // exception lands in the generic catch, which then falls through
                                // to initTwo.
                                JSONObject jsonObject = new JSONObject(str).optJSONObject("data");
                                if (jsonObject.has("is_auth")) {
                                    int isAuth = jsonObject.optInt("is_auth");
                                    if (isAuth == 0) {
                                        String afChannelId = jsonObject.optString("channel_id");// 外部渠道ID
                                        // A non-numeric channel_id throws NumberFormatException,
                                        // which the generic catch absorbs, so the channel stays as
                                        // it was.
                                        if (Integer.parseInt(afChannelId) > 0) {
                                            Log.v(TAG, "channel_id修改为" + afChannelId);
                                            SDKInfo.setChannelId(context, afChannelId);
                                            Global.getInstance().setChannel_id(afChannelId);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.v(TAG, "android/ver_status解析失败");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.v(TAG, "android/ver_status失败");
                            }
                            Log.v(TAG, "请求android/ver_status接口成功");
                            // Runs after both the success path and every parse error, so a
                            // reachable endpoint always moves startup on.
                            initTwo();
                        }

                        @Override
                        public void onFailure(int errCode, String err) {
                            initCallBack.onInitFailed();
                            Log.v(TAG, "android/ver_status接口导致初始化失败");
                            System.out.println(err);
                        }

                    });
                } catch (Exception e) {
                    initCallBack.onInitFailed();
                    Log.v(TAG, "因为android/ver_status接口导致初始化失败");
                }
            }
        }).start();
    }

    /**
     * Second stage of startup, reached from MPermission's timer or from getChannelId. It reports
     * device data through getTt, prepares the video dialog, and then fetches CONFIG_URL on a new
     * thread. Each value from the response is copied into Global, and the shared decision at the
     * end turns the resulting init state and pv_status into exactly one success or failure report,
     * or a video whose end reports success.
     */
    private void initTwo() {
        //头条id
        String toutiao_appid = context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_toutiao_app_id"));
        Global.getInstance().setToutiao_appid(toutiao_appid);
        // The numeric status codes passed to sdkLog and appLog are opaque here and are only
        // forwarded.
        SDKInfo.sdkLog(context, 1, "");
        SDKInfo.appLog(context, 100);
        getTt();
        // The dialog is built before the request, on the thread that called initTwo. Its Over
        // callback is the success report used when the video branch is taken below.
        final VideoDialog videoDialog = new VideoDialog(context, new VideoDialog.CallBack() {
            @Override
            public void Over() {
                initCallBack.onInitSuccess();
                Log.v(TAG, "初始化完成");
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> mConfigParams = new HashMap<String, Object>();
                    mConfigParams.put("app_id", Global.getInstance().getAppId());
                    mConfigParams.put("channel_id", Global.getInstance().getChannel_id());
                    HttpRequest.sendGet(TzApi.CONFIG_URL, AppUtil.createLinkStringByGet(mConfigParams), new CallBackUtil() {
                        @Override
                        public void onResponse(String str) {
                            try {
                                // If data or switch_config is absent, the null dereference jumps
                                // to the generic catch and skips every setting below, including
                                // setInitState(true).
                                JSONObject switch_config = new JSONObject(str).optJSONObject("data").optJSONObject("switch_config");
                                //防沉迷
                                int real_auth = switch_config.optInt("real_auth");
                                // real_auth values 0, 1 and 2 map straight onto the prevention
                                // level. The message is stored only for 1 and 2. optInt gives 0
                                // for a missing key, so absence switches the feature off. Any
                                // other number leaves the previous level untouched.
                                if (real_auth == 0) {
                                    // 0关闭防沉迷
                                    Global.getInstance().setPreventionAddiction(0);
                                } else if (real_auth == 1) {
                                    Global.getInstance().setPreventionAddiction(1);
                                    Global.getInstance().setReal_auth_msg(switch_config.optString("real_auth_msg"));
                                } else if (real_auth == 2) {
                                    Global.getInstance().setPreventionAddiction(2);
                                    Global.getInstance().setReal_auth_msg(switch_config.optString("real_auth_msg"));
                                }
                                //手机登录
                                int android_fast_login = switch_config.optInt("android_fast_login");
                                // Only a value of 1 changes the flag, and only ever to true. Other
                                // values keep whatever an earlier init stored.
                                if (android_fast_login == 1) {
                                    Global.getInstance().setLoginPhoneOneKey(true);
                                }
                                // The response text is parsed again to reach channel_info. If that
                                // object is missing, control goes to the generic catch as it does
                                // for switch_config.
                                JSONObject channelConfig = new JSONObject(str).optJSONObject("data").optJSONObject("channel_info");
                                //相册权限控制
                                if (channelConfig.has("shouquan_album_status")) {
                                    int shouquan_album_status = channelConfig.optInt("shouquan_album_status");
                                    Global.getInstance().setShouquan_album_status(shouquan_album_status);
                                }
                                // 用户客服分组
                                if (channelConfig.has("kf_detail")) {
                                    // getJSONArray throws JSONException when kf_detail is not an
                                    // array. That abandons the rest of this block, so the later
                                    // fields and the init-state flag are never set.
                                    JSONArray kf_detail = channelConfig.getJSONArray("kf_detail");
                                    Global.getInstance().setKf_detail(kf_detail);
                                }
                                // 多客服id
                                if (channelConfig.has("fb_kf")) {
                                    String fb_kf = channelConfig.getString("fb_kf");
                                    Global.getInstance().setFb_kf(fb_kf);
                                }
                                //是否申请android 相册 拍照权限
                                if (channelConfig.has("shouquan_open_status")) {
                                    int shouquan_open_status = channelConfig.optInt("shouquan_open_status");
                                    Global.getInstance().setShouquan_open_status(shouquan_open_status);
                                }
                                //注册协议地址
                                if (channelConfig.has("register_agreement_url")) {
                                    String register_agreement_url = channelConfig.optString("register_agreement_url");
                                    Global.getInstance().setRegister_agreement_url(register_agreement_url);
                                }
                                //隐私协议地址
                                if (channelConfig.has("privacy_agreement_url")) {
                                    String privacy_agreement_url = channelConfig.optString("privacy_agreement_url");
                                    Global.getInstance().setPrivacy_agreement_url(privacy_agreement_url);
                                }
                                //获取消费券自定义地址
                                if (channelConfig.has("xfq_zydz")) {
                                    String xfqUrl = channelConfig.optString("xfq_zydz");
                                    Global.getInstance().setXfqUrl(xfqUrl);
                                }
                                //获取福利自定义地址
                                if (channelConfig.has("fb_zydz")) {
                                    String fbUrl = channelConfig.optString("fb_zydz");
                                    Global.getInstance().setFbUrl(fbUrl);
                                }
                                //获取消费券是否开启
                                if (channelConfig.has("xfq_open")) {
                                    int xfq_open = channelConfig.optInt("xfq_open");
                                    Global.getInstance().setXfq_open(xfq_open);
                                }
                                // pvStatus is read unconditionally but stored only when the key
                                // exists, so a missing key keeps the previous pv_status.
                                int pvStatus = channelConfig.optInt("pv_status");
                                if (channelConfig.has("pv_status")) {
                                    Global.getInstance().setPv_status(pvStatus);
                                }
                                //登录方式
                                JSONObject lg_fs = channelConfig.optJSONObject("lg_fs");
                                if (lg_fs != null && lg_fs.has("facebook")) {
                                    int facebook = lg_fs.optInt("facebook");
                                    Global.getInstance().setLg_fb(facebook);
                                }
                                if (lg_fs != null && lg_fs.has("google")) {
                                    int google = lg_fs.optInt("google");
                                    Global.getInstance().setLg_google(google);
                                }
                                if (lg_fs != null && lg_fs.has("no_account")) {
                                    int no_account = lg_fs.optInt("no_account");
                                    Global.getInstance().setNo_account(no_account);
                                }
                                //消费券 交易记录 在线客服
                                JSONObject xfq_menus = channelConfig.optJSONObject("xfq_menus");
                                if (xfq_menus != null && xfq_menus.has("xfq_zh")) {
                                    int xfq_zh = xfq_menus.optInt("xfq_zh");
                                    Global.getInstance().setXfq_zh(xfq_zh);
                                }
                                if (xfq_menus != null && xfq_menus.has("xfq_zx")) {
                                    int xfq_zx = xfq_menus.optInt("xfq_zx");
                                    Global.getInstance().setXfq_zx(xfq_zx);
                                }
                                if (xfq_menus != null && xfq_menus.has("xfq_lb")) {
                                    int xfq_lb = xfq_menus.optInt("xfq_lb");
                                    Global.getInstance().setXfq_lb(xfq_lb);
                                }
                                if (xfq_menus != null && xfq_menus.has("xfq_kf")) {
                                    int xfq_kf = xfq_menus.optInt("xfq_kf");
                                    Global.getInstance().setXfq_kf(xfq_kf);
                                }
                                if (xfq_menus != null && xfq_menus.has("xfq_cz")) {
                                    int xfq_cz = xfq_menus.optInt("xfq_cz");
                                    Global.getInstance().setXfq_cz(xfq_cz);
                                }
                                //悬浮球宽高
                                JSONObject xfq_wh = new JSONObject(str).optJSONObject("data").optJSONObject("xfq_wh");
                                if (xfq_wh != null && xfq_wh.has("hp_h_len")) {
                                    int hp_h_len = xfq_wh.optInt("hp_h_len");
                                    Global.getInstance().setXfq_height(hp_h_len);
                                }
                                if (xfq_wh != null && xfq_wh.has("hp_w_len")) {
                                    int hp_w_len = xfq_wh.optInt("hp_w_len");
                                    Global.getInstance().setXfq_width(hp_w_len);
                                }
                                //评分弹窗等级
                                JSONObject json = new JSONObject(str).optJSONObject("data").optJSONObject("sr");
                                if (json != null && json.has("rv")) {
                                    Log.v(TAG, "rv：" + json.optInt("rv"));
                                    Global.getInstance().setRv(json.optInt("rv"));
                                } else {
                                    Log.v(TAG, "没有rv：");
                                }
                                //razer支付重试
                                JSONObject event = new JSONObject(str).optJSONObject("data").optJSONObject("event");
                                if (event != null && event.has("razer_pay_retry_span")) {
                                    int razer_pay_retry_span = event.optInt("razer_pay_retry_span");
                                    Global.getInstance().setRazer_pay_retry_span(razer_pay_retry_span);
                                }
                                if (event != null && event.has("razer_pay_retry_total")) {
                                    int razer_pay_retry_total = event.optInt("razer_pay_retry_total");
                                    Global.getInstance().setRazer_pay_retry_total(razer_pay_retry_total);
                                }
                                //充值提示
                                JSONObject basic = new JSONObject(str).optJSONObject("data").optJSONObject("basic");
                                // topup is looked up only when basic exists. A missing basic
                                // leaves both top-up texts unchanged.
                                JSONObject topup = basic == null ? null : basic.optJSONObject("topup");
                                if (topup != null && topup.has("title")) {
                                    String title = topup.optString("title");
                                    Global.getInstance().setTopup_title(title);
                                }
                                if (topup != null && topup.has("content")) {
                                    String content = topup.optString("content");
                                    Global.getInstance().setTopup_content(content);
                                }
                                //收银台地址
                                if (channelConfig.has("cashier_url")) {
                                    String cashier_url = channelConfig.optString("cashier_url");
                                    Global.getInstance().setCashierUrl(cashier_url);
                                }
                                // Reached only when no exception occurred above. This is the only
                                // place in this class that sets the init state to true.
                                Global.getInstance().setConfigMessage(true);
                                Global.getInstance().setInitState(true);
                                SDKInfo.sdkLog(context, 2, "");
                                SDKInfo.appLog(context, 110);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SDKInfo.sdkLog(context, 3, "");
                                SDKInfo.appLog(context, 120);
                            } catch (Exception e) {
                                e.printStackTrace();
                                SDKInfo.sdkLog(context, 3, "");
                                SDKInfo.appLog(context, 120);
                            }
                            // Decision shared with onFailure. If init succeeded and pv_status is
                            // 1, the video shows once, is marked played, and its Over callback
                            // reports success. If the video was already played, success is
                            // reported at once. Any other pv_status also marks the video played
                            // and reports success. For example, a first launch with pv_status 1
                            // shows the video and a later launch succeeds immediately. If the init
                            // state is false, failure is reported.
                            if (Global.getInstance().isInitState()) {
                                if (Global.getInstance().getPv_status() == 1) {
                                    if (SDKInfo.getTzPvVideoPlay(context)) {
                                        initCallBack.onInitSuccess();
                                        Log.v(TAG, "初始化完成");
                                    } else {
                                        videoDialog.show();
                                        SDKInfo.setTzPvVideoPlay(context, true);
                                    }
                                } else {
                                    SDKInfo.setTzPvVideoPlay(context, true);
                                    initCallBack.onInitSuccess();
                                    Log.v(TAG, "初始化完成");
                                }
                            } else {
                                initCallBack.onInitFailed();
                                Log.v(TAG, "初始化失败");
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String err) {
                            System.out.println(err);
                            SDKInfo.sdkLog(context, 3, "");
                            SDKInfo.appLog(context, 120);
                            if (Global.getInstance().isInitState()) {
                                if (Global.getInstance().getPv_status() == 1) {
                                    if (SDKInfo.getTzPvVideoPlay(context)) {
                                        initCallBack.onInitSuccess();
                                        Log.v(TAG, "初始化完成");
                                    } else {
                                        videoDialog.show();
                                        SDKInfo.setTzPvVideoPlay(context, true);
                                    }
                                } else {
                                    SDKInfo.setTzPvVideoPlay(context, true);
                                    initCallBack.onInitSuccess();
                                    Log.v(TAG, "初始化完成");
                                }
                            } else {
                                initCallBack.onInitFailed();
                                Log.v(TAG, "初始化失败");
                            }
                        }
                    });
                } catch (Exception e) {
                    initCallBack.onInitFailed();
                    Log.v(TAG, "初始化失败");
                }
            }
        }).start();
    }

    /**
     * Stores the callback, context and activity that the login paths use, and initializes Firebase
     * before the login choice is made.
     */
    public void goToLogin(Activity act, LoginCallBack loginCall) {
        Log.v(TAG, "游戏调用登录");
        this.loginCall = loginCall;
        this.context = act;
        this.activity = act;
        firebaseAnalyticsInit();
        login();
    }

    /**
     * Chooses automatic login when a saved record exists, its user id is non-empty, auto-login is
     * enabled and no login constraint is set. Otherwise it shows the manual login dialog.
     */
    private void login() {
        SDKInfo.appLog(activity, 130);
        List<LoginInfo> list = UserDbHelper.getInstance().getList();
        if (list.size() > 0 && !TextUtils.isEmpty(list.get(0).getUser_id()) && SDKInfo.isAutoLogin(activity) && !Global.getInstance().isLoginConstraint()) {
            Log.v(TAG, "进入自动登录");
            autoLogin(activity, list);
        } else {
            Log.v(TAG, "进入手动登录");
            SDKInfo.sdkLog(activity, 30, "");
            // Clearing the constraint here lets the next call to login try automatic login again.
            Global.getInstance().setLoginConstraint(false);
            // The dialog is created and shown on the UI thread because login may be reached from
            // another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isLoginShow) {
                        isLoginShow = true;
                        loginDialog = new LoginDialog(activity);
                        loginDialog.show();
                    }
                }
            });
        }
    }

    /**
     * 发起支付
     */
    public void goToPay(final Activity activity, JSONObject object) {
        // Starts a payment. It rejects repeated calls within one second, requires a login, and
        // enforces real-name verification when anti-addiction is on. It then asks PS_WAY on a
        // worker thread which payment mode applies and routes on the returned zf_fs value.
        if (isQuickClick()) {
            return;
        }
        if (!Global.getInstance().isLoginState()) {
            // The toast text comes from the tz_account_no_login resource resolved through the
            // context field, not through the activity passed in.
            ToastUtil.toastLongMessage(activity, context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_account_no_login")));
            return;
        } else { // 已登录
            int PreventionAddiction = Global.getInstance().getPreventionAddiction();
            int real_auth = Global.getInstance().getReal_auth();
            // Any positive prevention level combined with a real_auth of 0 opens RealNameView
            // without reminder mode and abandons the payment.
            if (PreventionAddiction > 0 && real_auth == 0) {// 开启实名认证
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRemind", false);
                RealNameView realNameView = new RealNameView(context, bundle);
                realNameView.initView(context);
                return;
            }
        }
        SDKInfo.sdkLog(context, 931, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> paramsone = new HashMap<>();
                    paramsone.put("app_id", Global.getInstance().getAppId());
                    paramsone.put("channel_id", Global.getInstance().getChannel_id());
                    paramsone.put("token", Global.getInstance().getToken());
                    paramsone.put("user_id", Global.getInstance().getUser_id());
                    // getString throws when role_id, role_name or level is missing. The silent
                    // outer catch then means no request is sent and nothing is reported to the
                    // caller.
                    paramsone.put("role_id", object.getString("role_id"));
                    paramsone.put("role_name", object.getString("role_name"));
                    paramsone.put("level", object.getString("level"));
                    //根据下单接口之前判断支付方式
                    HttpRequest.sendPost(TzApi.PS_WAY, AppUtil.createLinkStringByGet(paramsone), new CallBackUtil() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject orderResponse = new JSONObject(response).getJSONObject("data");
                                // The mode is saved in Global before routing, so other code can
                                // read the last payment mode.
                                int zf_fs = orderResponse.getInt("zf_fs");
                                Global.getInstance().setPayState(zf_fs);// 支付方式
                                // Modes 1 and 4 open the web or activity payment UI and mode 3
                                // goes to Google billing. Any other mode does nothing further.
                                if (Global.getInstance().getPayState() == 1 || Global.getInstance().getPayState() == 4) {
                                    if (TextUtils.isEmpty(Global.getInstance().getCashierUrl())) {
                                        Intent intent = new Intent(activity, PayActivity.class);
                                        intent.putExtra("payInfo", object.toString());
                                        activity.startActivity(intent);
                                    } else {
                                        new PayDialog(activity, object.toString()).show();
                                    }
                                } else if (Global.getInstance().getPayState() == 3) {
                                    // The loading dialog appears only on the Google route, and a
                                    // separate thread builds the order.
                                    showDialog();
                                    // The order parameters come from the caller's object, with the
                                    // optXxx defaults used for absent keys, for example buy_num 1
                                    // and price 0.
                                    new Thread(() -> {
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("sdk", "google");//是	固定值，sdk的标识符
                                        params.put("app_id", Global.getInstance().getAppId());
                                        params.put("channel_id", Global.getInstance().getChannel_id());
                                        params.put("user_id", Global.getInstance().getUser_id());
                                        params.put("ext", "");//ext	否	拓展字段
                                        params.put("platform", "H5");//平台描述，PC代表pc端，H5代表手机端
                                        params.put("price", object.optInt("price", 0));//价格,单位分
                                        params.put("order_id", object.optString("order_id", ""));//	是	订单id
                                        params.put("goods_name", object.optString("goods_name", ""));//	是	商品名
                                        params.put("goods_desc", object.optString("goods_desc", ""));//是	商品描述
                                        params.put("goods_id", object.optInt("goods_id", 0));//	是	商品id
                                        params.put("server_id", object.optInt("server_id", 0)); //	是	服务区id
                                        params.put("server_name", object.optString("server_name", ""));//	是	服务区名
                                        params.put("buy_num", object.optInt("buy_num", 1));// 否	购买次数、默认1次
                                        params.put("role_id", object.optString("role_id", ""));// 是	角色id
                                        params.put("role_name", object.optString("role_name", ""));//角色名
                                        params.put("notify_url", object.optString("notify_url", ""));//	是	回调地址
                                        params.put("extra", object.optString("extra", ""));//	是	拓展字段
                                        params.put("sign", object.optString("sign", ""));
                                        params.put("fv", object.optInt("fv", 0));
                                        params.put("onlineSecond", object.optInt("onlineSecond", 0));
                                        params.put("level", object.optInt("level", 0));
                                        Log.e("testSSssss", params.toString());
                                        // Captured before the request so the callback can pass the
                                        // same price as text. A price of 600 becomes "600".
                                        String price = String.valueOf(object.optInt("price", 0));
                                        SDKInfo.sdkLog(context, 912, "");
                                        HttpRequest.sendPost(TzApi.PAY_INFO, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject result = new JSONObject(response);
                                                    JSONObject orderResponses = result.getJSONObject("data");
                                                    // getJSONObject throws when data or pay_param is
                                                    // missing, and the catch below turns that into the
                                                    // onFailure path.
                                                    JSONObject payParam = orderResponses.getJSONObject("pay_param");
                                                    String notifyUrl = payParam.optString("notify_url");
                                                    String productId = payParam.optString("product_id");
                                                    String cpOrderId = payParam.optString("order_id");
                                                    Log.e("pay", cpOrderId + ";" + productId + ";" + notifyUrl);
                                                    SDKInfo.sdkLog(context, 940, "");
                                                    // is_first_charge defaults to 0 through optInt and
                                                    // is handed to googlePay unchanged.
                                                    int isFirst = orderResponses.optInt("is_first_charge");
                                                    HashMap<String, String> orderInfo = new HashMap<>();
                                                    orderInfo.put("cpOrderID", cpOrderId);
                                                    orderInfo.put("notify_url", notifyUrl);
                                                    orderInfo.put("productId", productId);
                                                    orderInfo.put("price", price);
                                                    PayManager.getInstance().googlePay(activity, orderInfo, isFirst, null);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // Parse errors reuse onFailure with code 0, so they
                                                    // are logged as status 941 and shown as a toast like
                                                    // server failures.
                                                    onFailure(0, e.getMessage());
                                                }
                                            }

                                            @Override
                                            public void onFailure(int errCode, String err) {
                                                SDKInfo.sdkLog(context, 941, "");
                                                ToastUtil.toastLongMessage(context, err);
                                            }
                                        });
                                        // Dismisses the loading dialog on this worker thread as
                                        // soon as sendPost returns.
                                        closeDialog();
                                    }).start();
                                }
                            } catch (JSONException e) {
                                // A malformed PS_WAY response is only printed, and the caller
                                // receives no failure signal.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String err) {
                            // A PS_WAY transport failure shows its message as a toast and does not
                            // touch the loading dialog, which was never shown on this path.
                            ToastUtil.toastLongMessage(context, err);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }


    /**
     * Starts UpdateActivity from the given activity. No other state is touched.
     */
    public void goUpdate(Activity activity) {
        Intent intent = new Intent(activity, UpdateActivity.class);
        activity.startActivity(intent);
        Log.i("TAG", "更新apk");
    }

    /**
     * Static, so it uses the context passed in rather than the instance field.
     */
    public static void exitTz(Context context, IExitClickListener listener) {
        SDKInfo.appLog(context, 200);
        ExitView.initView(context, listener);
    }

    /**
     * Keeps the role id in Global only when it is non-empty, then forwards the whole object to
     * DataReporting.
     */
    public void creatRole(JSONObject object) {
        SDKInfo.sdkLog(context, 853, "");
        String role_id = object.optString("role_id", "");
        try {
            if (!TextUtils.isEmpty(role_id)) {
                Global.getInstance().setRole_id(role_id);
            }
        } catch (Exception e) {

        }
        DataReporting.getInstance().reporting(object, context);
    }

    /**
     * Handles a role level-up. It stores the role id, forwards the object to DataReporting, fires
     * each one-time level event once per user, and, once per role, may ask SAT_LOG whether to show
     * FbScoreDialog.
     */
    public void roleUpGrade(JSONObject object) {
        SDKInfo.sdkLog(context, 852, "");
        String role_id = object.optString("role_id", "");
        String level = object.optString("level", "");
        String role_nick = object.optString("role_nick", "");
        String server_id = object.optString("server_id", "");
        String server_name = object.optString("server_name", "");
        try {
            if (!TextUtils.isEmpty(role_id)) {
                Global.getInstance().setRole_id(role_id);
            }
        } catch (Exception e) {

        }
        DataReporting.getInstance().reporting(object, context);
        // An empty or non-numeric level counts as 0, so it sends no level event.
        int levelNum = object.optInt("level", 0);
        // Each threshold uses its own stored key, user id plus "*" plus the threshold. For user
        // 8812 at level 65, the keys "8812*10" and "8812*60" are checked separately, and each
        // unrecorded one triggers EventStore.
        if (levelNum >= 10) {
            String levelEvent = Global.getInstance().getUser_id() + "*" + 10;
            if (!SDKInfo.getLevelEvent(context, levelEvent)) {
                String ident = "level_10";
                // The key is marked as sent only inside EventStore's response handler, so a failed
                // request lets a later level-up try again.
                EventStore(role_id, role_nick, level, server_id, server_name, ident, levelEvent);
            }
        }
        if (levelNum >= 60) {
            String levelEvent = Global.getInstance().getUser_id() + "*" + 60;
            if (!SDKInfo.getLevelEvent(context, levelEvent)) {
                String ident = "level_60";
                EventStore(role_id, role_nick, level, server_id, server_name, ident, levelEvent);
            }
        }

        // The check is per role id. Once any SAT_LOG response arrives for a role, this branch is
        // skipped for that role afterward.
        if (SDKInfo.getFacebookRvJson(context, role_id) != 1) {
            // 判断是否符合走rv逻辑 ，13不能走此逻辑
            if (Global.getInstance().getAppId().equals("13")) {
                Log.v(TAG, "13 is not sat/log");
                return;
            }
            Log.v(TAG, "没访问过sat/log，尝试访问");
            try {
                // Integer.parseInt throws on an empty or non-numeric level, and the silent catch
                // below drops the request. Otherwise a request needs a non-empty role id, a level
                // at least rv, and an rv other than -1. With rv 20, level "25" sends and "19" logs
                // the rejection.
                if (!TextUtils.isEmpty(role_id) && Integer.parseInt(level) >= Global.getInstance().getRv() && Global.getInstance().getRv() != -1) {
                    Log.v(TAG, "符合要求，请求sat/log");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Map<String, Object> params = new HashMap<>();
                                params.put("app_id", Global.getInstance().getAppId());
                                params.put("channel_id", Global.getInstance().getChannel_id());
                                params.put("token", Global.getInstance().getToken());
                                params.put("user_id", Global.getInstance().getUser_id());
                                params.put("role_id", role_id);
                                params.put("role_level", object.optString("level", ""));
                                HttpRequest.sendPost(TzApi.SAT_LOG, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.v(TAG, "返回：" + response);
                                        // The role is marked before the body is parsed, so a
                                        // malformed response still stops further requests for that
                                        // role.
                                        SDKInfo.setFacebookRvJson(context, role_id);
                                        try {
                                            JSONObject result = new JSONObject(response).getJSONObject("data");
                                            int ape = result.getInt("ape");
                                            String im = result.getString("im");
                                            String gl = result.getString("gl");
                                            // Only an ape value of 1 shows the dialog. Missing
                                            // ape, im or gl keys throw JSONException and show
                                            // nothing.
                                            if (ape == 1) {
                                                FbScoreDialog fbScoreDialog = new FbScoreDialog(context, im, gl);
                                                fbScoreDialog.show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errCode, String err) {
                                    }
                                });
                            } catch (Exception e) {

                            }
                        }
                    }).start();

                } else {
                    Log.v(TAG, "不符合要求，role_id："+ role_id +  "&level:" + level + "&rv:"+Global.getInstance().getRv());
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 请求level接口
     */
    private void EventStore(final String role_id, final String role_nick, final String level, final String server_id, final String server_name, final String ident, final String levelEvent) {
        // Posts one level event to EVENT_STORE on a new thread. The server's of flag decides
        // whether the matching Facebook and Firebase events are logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Map<String, Object> params = new HashMap<>();
                    params.put("app_id", Global.getInstance().getAppId());//是	游戏ID,平台方提供
                    params.put("channel_id", Global.getInstance().getChannel_id());//是	渠道ID
                    params.put("token", Global.getInstance().getToken());//是	用户token
                    params.put("user_id", Global.getInstance().getUser_id());//	是	用户编号
                    params.put("role_id", role_id);//否	角色ID
                    params.put("role_nick", role_nick);//	否	角色昵称
                    params.put("level", level);//	否	角色等级
                    params.put("server_id", server_id);//否	区服ID
                    params.put("server_name", server_name);//	否	区服名称
                    params.put("ident", ident);// 否	事件标记

                    HttpRequest.sendPost(TzApi.EVENT_STORE, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject data = new JSONObject(response).getJSONObject("data");
                                int of = data.getInt("of");
                                // When of is 1, level_10 maps to the Facebook event
                                // fb_mobile_achievement_unlocked and level_60 to StartTrial. Both
                                // also log a Firebase event named after ident.
                                if (of == 1) {
                                    if (ident.equals("level_10")) {
                                        FacebookPlugin.getInstance().logEvent(context, "fb_mobile_achievement_unlocked");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                                        bundle.putString("level", level);
                                        bundle.putString("role_id", role_id);
                                        bundle.putString("role_nick", role_nick);
                                        FirebasePlugin.getInstance().logEvent(context, "level_10", bundle);
                                    } else if (ident.equals("level_60")) {
                                        FacebookPlugin.getInstance().logEvent(context, "StartTrial");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                                        bundle.putString("level", level);
                                        bundle.putString("role_id", role_id);
                                        bundle.putString("role_nick", role_nick);
                                        FirebasePlugin.getInstance().logEvent(context, "level_60", bundle);
                                    }
                                }
                                // The key is stored for any parsed of value, so a server answer
                                // other than 1 also stops later attempts. A JSON error skips this
                                // line and leaves the event to be retried.
                                SDKInfo.setLevelEvent(context, levelEvent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String err) {
                        }
                    });
                } catch (Exception e) {

                }
            }
        }).start();

    }

    /**
     * 调用SDK注销接口
     */
    public void sdkLogOut() {
        // Hides the round view before CoreFuncUtil performs the logout.
        RoundView.getInstance().closeRoundView();
        CoreFuncUtil.getInstance().logOut();
    }

    /**
     * 用于游戏监听注销接口
     */
    public void gameLogOut(LogOutCallBack logOutCall) {
        // Only stores the callback. getLogOutCall is the accessor for reading it back.
        this.logOutCall = logOutCall;
    }


    public void onPause() {

    }

    public void onResume(Context context) {


    }

    /**
     * Every result goes to both plugins, whatever the request code.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        FacebookPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleLoginPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void sdkLog(int status) {
        SDKInfo.sdkLog(context, status, "");
    }

    /**
     * 自动登录
     *
     * @param context
     * @param list
     */
    private void autoLogin(final Context context, final List<LoginInfo> list) {
        // Validates the first saved record against API_INFO on a new thread. On success it
        // refreshes Global and the database and shows AutoLoginDialog. On error code -6000 it
        // falls back to the login dialog, and on any other failure it reports the failure and
        // disables auto-login.
        SDKInfo.sdkLog(context, 801, "");
        SDKInfo.sdkLog(context, 40, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("user_id", list.get(0).getUser_id());
                params.put("token", list.get(0).getToken());
                params.put("app_id", Global.getInstance().getAppId());
                params.put("channel_id", Global.getInstance().getChannel_id());
                HttpRequest.sendPost(TzApi.API_INFO, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                    @Override
                    public void onResponse(String str) {
                        // User id and token are copied into Global before parsing, so they stay
                        // set even when the body is missing fields.
                        Global.getInstance().setUser_id(list.get(0).getUser_id());
                        Global.getInstance().setToken(list.get(0).getToken());
                        try {

                            // Every getXxx call throws on a missing key. The catch then skips the
                            // remaining Global and database updates, but the dialog below is still
                            // shown.
                            JSONObject data = new JSONObject(str).getJSONObject("data");
                            int bind_phone = data.getInt("bind_phone");
                            String phone = data.getString("phone");
                            int bind_account = data.getInt("bind_account");
                            int bind_fb = data.getInt("bind_fb");
                            int bind_google = data.getInt("bind_google");
                            int reg_sdk_id = data.getInt("reg_sdk_id");
                            String nick = data.getString("nick");
                            String user_name = data.getString("user_name");
                            Global.getInstance().setBind_phone(bind_phone);
                            Global.getInstance().setPhone(phone);
                            Global.getInstance().setReg_sdk_id(reg_sdk_id);
                            Global.getInstance().setNick(nick);
                            Global.getInstance().setUserName(user_name);
                            // A new LoginInfo is written with the current time as login_time and
                            // the bind flags from this response.
                            LoginInfo loginInfo = new LoginInfo();
                            loginInfo.setUser_id(list.get(0).getUser_id());
                            loginInfo.setLogin_time(System.currentTimeMillis());
                            loginInfo.setIsAccount(bind_account);
                            loginInfo.setIsFB(bind_fb);
                            loginInfo.setIsGoogle(bind_google);
                            loginInfo.setNick(nick);
                            loginInfo.setUsername(user_name);
                            UserDbHelper.getInstance().saveData(loginInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SDKInfo.sdkLog(context, 802, "");
                        SDKInfo.sdkLog(context, 401, "");
                        // The dialog receives the raw response and the current loginCall, and it
                        // uses the activity field set by goToLogin.
                        AutoLoginDialog autoLoginDialog = new AutoLoginDialog(activity, loginCall, str);
                        autoLoginDialog.show();
                    }

                    @Override
                    public void onFailure(int errCode, String err) {
                        SDKInfo.sdkLog(context, 803, "");
                        SDKInfo.sdkLog(context, 42, "");
                        // Only -6000 shows the manual dialog, after turning auto-login off. Any
                        // other code shows a toast, reports onLoginFailed, clears the callback,
                        // and also turns auto-login off.
                        if (errCode == -6000) {// 自动登陆异常后，展示登录页
                            SDKInfo.setAutoLogin(context, false);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginDialog = new LoginDialog(activity);
                                    loginDialog.show();
                                }
                            });
                        } else {
                            ToastUtil.toastLongMessage(context, err);
                            if (loginCall != null) {
                                loginCall.onLoginFailed(err);
                            }
                            setLoginCall(null);
                            SDKInfo.appLog(context, 150);
                            SDKInfo.setAutoLogin(context, false);
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Waits at most 600 ms on the main looper before initTwo. The timer ticks about every 200 ms,
     * and the first tick fires immediately at start. If OnIdsAvalid is already true at a tick, the
     * timer is cancelled and initTwo runs early. Otherwise onFinish runs it when the time is up.
     */
    public void MPermission(Activity activity) {
        SDKInfo.sdkLog(context, 731, "");
        // CountDownTimer schedules its ticks through a Handler on the thread that creates it, so
        // creating it inside a main-looper post keeps the ticks on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new CountDownTimer(600, 200) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (OnIdsAvalid) {
                            cancel();
                            initTwo();
                        }
                    }

                    @Override
                    public void onFinish() {
                        initTwo();
                    }
                }.start();
            }
        });
    }

    /**
     * 上报设备信息
     */
    public void getTt() {
        // Reports device identifiers only when a channel id is set. The request runs on a new
        // thread, and any exception is logged and dropped.
        if (!TextUtils.isEmpty(Global.getInstance().getChannel_id())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> uploadParam = new HashMap<>();
                        uploadParam.put("imei", OtherUtils.getIMEI(context));//是	手机唯一标识
                        uploadParam.put("idfa", "");//否	苹果设备标识
                        uploadParam.put("android_id", Global.getInstance().getAndroidId());//是	android_id
                        uploadParam.put("oaid", Global.getInstance().getOaid());//是	安卓oaid
                        uploadParam.put("oaid_two", Global.getOaid_two());//oaid第2路
                        uploadParam.put("mac", Global.getInstance().getMac());//是	mac地址
                        // The user agent is the JVM's http.agent system property.
                        uploadParam.put("ua", System.getProperty("http.agent"));//是	ua
                        uploadParam.put("uuid", OtherUtils.getUuid(context));//是	uuid
                        uploadParam.put("os", 0);//是	0为安卓 1为苹果
                        uploadParam.put("game_id", Global.getInstance().getAppId());//是	游戏id
                        uploadParam.put("channel_id", Global.getInstance().getChannel_id());//是	渠道id
                        uploadParam.put("ip", "");//否	ip地址
                        uploadParam.put("phone_model", Global.getInstance().getPhoneModel());//否	手机型号
                        uploadParam.put("af_cd", Global.getInstance().getAf_cd());
                        // Sent without a callback, so the response is never inspected.
                        HttpRequest.sendPost(TzApi.LOG_TT, AppUtil.createLinkStringByGet(uploadParam), false);
                        Log.e(TAG, "tt上报：" + uploadParam.toString());
                    } catch (Exception e) {
                        Log.e(TAG, "tt上报失败：" + e.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * Called from goToLogin, so Firebase is initialized with the context of the activity passed to
     * it.
     */
    private void firebaseAnalyticsInit() {
        FirebasePlugin.getInstance().init(context);
    }

    /**
     * Returns true when less than about one second has passed since the previous attempt. The
     * timestamp moves on every call, accepted or not. For example, calls at 5000, 5600, 6400 and
     * 7000 ms are accepted, rejected, rejected (800 ms after 5600) and accepted.
     */
    private boolean isQuickClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - clickTime > 1000) {
            clickTime = currentTime;
            return false;
        }
        LogHelper.w("玩家快速点击了，或者CP调用接口太过频繁");
        clickTime = currentTime;
        return true;
    }

    /**
     * Fetches YX_CFG on a new thread and passes the raw response text to the callback. On failure
     * the callback is never called.
     */
    public void yxCfg(final YxCfgCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("app_id", Global.getInstance().getAppId());
                params.put("channel_id", Global.getInstance().getChannel_id());
                params.put("uuid", OtherUtils.getUuid(context));
                HttpRequest.sendGet(TzApi.YX_CFG, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                    @Override
                    public void onResponse(String str) {
                        callBack.onYxCfgSuccess(str);
                    }

                    @Override
                    public void onFailure(int errCode, String err) {
                    }
                });
            }
        }).start();
    }

    /**
     * Only forwards the flag to Global's login-cut setting.
     */
    public void setLoginState(boolean isChange){
        Global.getInstance().setLoginCut(isChange);
    }

    /**
     * Does nothing until goToLogin has stored an activity. A new SideDialog is built and shown on
     * the UI thread on every call.
     */
    public void OpenFB(String role_id) {
        Log.e(TAG, "登录游戏调用,role_id:" + role_id);
        if (activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sideDialog = new SideDialog(activity);
                    sideDialog.setState("FB",role_id,0);
                    sideDialog.show();
                }
            });
        }
    }

    /**
     * The dialog is built on the first call with the please_wait text and reused after that.
     * Creation and showing both happen on the UI thread.
     */
    protected void showDialog() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog == null) {
                        //加载中请稍后...
                        String loading = activity.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "please_wait"));
                        dialog = new SmallDialog(activity, loading);
                    }
                    dialog.show();
                }
            });
        }
    }

    /**
     * Safe to call before showDialog, because it does nothing while no dialog exists.
     */
    protected void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 请求上报google订单
     *
     */
    public void uploadingOrder() {
        // Replays stored Google payment notifications. The stored string is a list of JSON objects
        // joined by the separator, and each one is posted with its token and google_json to its
        // own notify_url on a separate thread. Success, or a failure with a non-zero code, removes
        // the matching entry from the store, while code 0 keeps it. Any exception while reading
        // the list or an entry clears the whole store.
        try {
            String orderNotify = SDKInfo.getOrderNotify(context);
            if (!TextUtils.isEmpty(orderNotify)) {
                // The copy into an ArrayList gives a list that can be resized. Arrays.asList alone
                // returns a fixed-size view.
                final List<String> orderList = Arrays.asList(orderNotify.split("##,=,,##,!"));
                List<String> orderNotifyList = new ArrayList<>(orderList);
                for (int i = 0; i < orderNotifyList.size(); i++) {
                    try {
                        // A malformed entry throws here, and the catch below empties the entire
                        // store, not just that entry.
                        final JSONObject object = new JSONObject(orderNotifyList.get(i));
                        new Thread(() -> {
                            try {
                                // An empty notify_url skips the entry without removing it, so it
                                // stays stored for the next call.
                                if (!TextUtils.isEmpty(object.getString("notify_url"))) {
                                    Map<String, Object> uploadParam = new HashMap<>();
                                    uploadParam.put("token", object.get("token"));//是	用户token
                                    uploadParam.put("google_json", object.get("google_json"));//是	成功付款返回的json数据
                                    HttpRequest.sendPost(object.getString("notify_url"), AppUtil.createLinkStringByGet(uploadParam), new CallBackUtil() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                // The store is read again, not taken from the loop's
                                                // copy, so entries that other callbacks have written
                                                // or removed since the loop started are kept.
                                                List<String> spiltOrderList = Arrays.asList(SDKInfo.getOrderNotify(context).split("##,=,,##,!"));
                                                List<String> spiltOrderNotifyList = new ArrayList<>(spiltOrderList);
                                                for (int i = 0; i < spiltOrderNotifyList.size(); i++) {
                                                    try {
                                                        JSONObject order = new JSONObject(spiltOrderNotifyList.get(i));
                                                        // An entry matches only when both token and
                                                        // google_json equal this object's values.
                                                        if (object.get("token").equals(order.optString("token")) && object.get("google_json").equals(order.optString("google_json"))) {
                                                            spiltOrderNotifyList.remove(i);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                String orderNotifyStr = "";
                                                for (int i = 0; i < spiltOrderNotifyList.size(); i++) {
                                                    // Rebuilds the stored string with the separator
                                                    // after every element but the last. For entries A, B
                                                    // and C with B removed, the result is A, separator,
                                                    // C. A single entry gets no separator, and an empty
                                                    // list gives an empty string.
                                                    if (spiltOrderNotifyList.size() > 1 && i < spiltOrderNotifyList.size() - 1) {
                                                        orderNotifyStr += spiltOrderNotifyList.get(i) + "##,=,,##,!";
                                                    } else {
                                                        orderNotifyStr += spiltOrderNotifyList.get(i);
                                                    }
                                                }
                                                Log.d(TAG, "回传以后存储的：" + orderNotifyStr);
                                                // Uses getInstance().context, the same field as
                                                // context, because this callback runs in a nested
                                                // anonymous class inside the lambda.
                                                SDKInfo.setOrderNotify(getInstance().context, orderNotifyStr);
                                                // 此时回传成功
                                                SDKInfo.sdkLog(getInstance().context, 915, String.valueOf(object.get("google_json")));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errCode, String err) {
                                            try {
                                                // Code 0 leaves the entry in place for a later
                                                // retry. Any other code removes it the same way the
                                                // success path does.
                                                if (errCode != 0) {
                                                    List<String> errorOrderList = Arrays.asList(SDKInfo.getOrderNotify(getInstance().context).split("##,=,,##,!"));
                                                    List<String> errorOrderNotifyList = new ArrayList<>(errorOrderList);
                                                    for (int i = 0; i < errorOrderNotifyList.size(); i++) {
                                                        try {
                                                            JSONObject errOrder = new JSONObject(errorOrderNotifyList.get(i));
                                                            if (object.get("token").equals(errOrder.optString("token")) && object.get("google_json").equals(errOrder.optString("google_json"))) {
                                                                errorOrderNotifyList.remove(i);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    String errorOrderNotifyStr = "";
                                                    for (int i = 0; i < errorOrderNotifyList.size(); i++) {
                                                        if (errorOrderNotifyList.size() > 1 && i < errorOrderNotifyList.size() - 1) {
                                                            errorOrderNotifyStr += errorOrderNotifyList.get(i) + "##,=,,##,!";
                                                        } else {
                                                            errorOrderNotifyStr += errorOrderNotifyList.get(i);
                                                        }
                                                    }
                                                    Log.d(TAG, "回传失败原因：" + err + ",回传以后存储的：" + errorOrderNotifyStr);
                                                    SDKInfo.setOrderNotify(getInstance().context, errorOrderNotifyStr);
                                                }
                                                // The failure is logged with the code and message
                                                // whether or not the entry was removed.
                                                SDKInfo.sdkLog(getInstance().context, 916, object.get("google_json") + ";" + "Error:" + errCode + ";errorMsg" + err);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // An exception inside a worker thread, such as a missing token
                                // key, clears every stored notification.
                                Log.v(TAG, "异常，清空OrderNotify数据1");
                                SDKInfo.setOrderNotify(getInstance().context, "");
                                e.printStackTrace();
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v(TAG, "异常，清空OrderNotify数据2");
                        SDKInfo.setOrderNotify(getInstance().context, "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "异常，清空OrderNotify数据3");
            SDKInfo.setOrderNotify(getInstance().context, "");
        }
    }

    /**
     * 未配置为"1"时初始化谷歌支付并补单
     */
    public void uploadConsume() {
        // Initializes Google billing and repairs orders unless the google_play_init resource is
        // exactly "1". A missing resource, which leaves google null, or any other value both
        // proceed. Resources are read through the activity field, so goToLogin must have run
        // first.
        String OPEN_YUNHANSHU = "1";
        String google = null;
        int google_id = FileUtil.getResIdFromFileName(activity, "string", "google_play_init");
        // The resource is read only for a positive id, which keeps getString from being called
        // when the lookup fails.
        if (google_id > 0) {
            google = activity.getResources().getString(google_id);
        }
        if (google == null || !google.equals(OPEN_YUNHANSHU)) {
            LogHelper.w("允许谷歌初始化");
            PayManager.getInstance().init(activity);
            PayManager.getInstance().repairOrder(activity);
        }
    }

    /**
     * Forwards the view type and amount to the round view singleton unchanged.
     */
    public void setRoundView(int viewType, int amount) {
        RoundView.getInstance().setRoundView(viewType, amount);
    }

}
