package com.ralvenor.sdk.application;

import android.content.Context;

import org.json.JSONArray;

/**
 * Holds device, account, config and UI state for the whole process, reached through getInstance.
 * Every field is a plain mutable value with no synchronization.
 */
public class Global {
    /**
     * Created on the first getInstance call. Nothing here ever replaces or clears it.
     */
    private static volatile Global global = null;
    /**
     * oaid, oaid_two, isSupportOaid and errorOaidCode are static, unlike the other fields. The
     * instance setters below write class-wide state, and getOaid_two and setOaid_two need no
     * instance.
     */
    private static String oaid = "";
    private static String oaid_two = "";
    private static boolean isSupportOaid;
    /**
     * Defaults to 0, so getErrorCode returns "0" until the two-argument setIsSupportOaid stores a
     * code.
     */
    private static int errorOaidCode;
    private String deviceId;
    private String AppId;
    /**
     * These stay null until a setter stores them.
     */
    private String token, user_id, role_id;
    private String af_cd, userName;
    /**
     * These read 0 until set.
     */
    private int height, width, versionCode;
    private String mac;
    private String androidId;
    private String channel_id;
    private String app_ver, phoneModel, sysVer;
    private String uuid;
    /**
     * Whatever Context is stored here is held for as long as the singleton lives, which is the
     * whole process.
     */
    private Context mContext;
    private boolean loginState = false;
    /**
     * Starts at 2, which is neither documented value. A check against 0 or 1 matches neither until
     * the setter runs.
     */
    private int PreventionAddiction = 2;//0是防沉迷关闭，1是防沉迷开启
    private int bind_phone;
    private int real_auth = 0;//是否实名认证
    private String phone;
    /**
     * Not initialised, so it reads 0 until set.
     */
    private int reg_sdk_id; //新用户：1，老用户：0
    private boolean loginPhoneOneKey = false;
    private boolean loginConstraint = false;
    private String real_auth_msg;
    private int is_new;
    private String nick;//角色名
    private int shouquan_album_status = 1;//    相册权限    1:需要,0:不需要
    /**
     * Only the reference is stored, so later changes to the same JSONArray show through
     * getKf_detail.
     */
    private JSONArray kf_detail;//    客服信息
    private String fb_kf;//    facebook服务中心
    private boolean initState = false; //默认初始化状态为关
    private boolean configMessage = false; //默认补充信息是否初始化过了 ，false为没有
    /**
     * These start empty rather than null, but a setter can still store null.
     */
    private String register_agreement_url = ""; //注册协议地址
    private String privacy_agreement_url = ""; //隐私协议地址
    private String xfqUrl; // 玩法攻略地址
    /**
     * 0 until set.
     */
    private int xfq_width = 0; // 悬浮球的宽度
    private int xfq_height = 0; // 悬浮球的高度
    private int shouquan_open_status = 1;//  相册权限是否开启了特定权限  1->开启，0->没有开启，默认开启
    private String fbUrl; // Facebook地址
    private int xfq_open;
    /**
     * Starts true, while the other boolean flags start false.
     */
    private boolean loginCut = true;
    /**
     * payState starts at 3 and rv at -1. These values hold until a setter runs.
     */
    private int payState = 3;
    private int rv = -1;
    private int lg_fb = 0;
    private int lg_google = 0;
    /**
     * Starts at 1.
     */
    private int no_account = 1;
    private int pv_status = 0; // 支付是否显示加载动画
    // 重试相关
    private int razer_pay_retry_span = 0;
    /**
     * Both retry values stay 0 until set.
     */
    private int razer_pay_retry_total = 0;
    /**
     * xfq_zh through xfq_cz all start at 1.
     */
    private int xfq_zh = 1;
    private int xfq_zx = 1;
    private int xfq_lb = 1;
    private int xfq_kf = 1;
    private int xfq_cz = 1;
    private boolean firstLogin = false;
    /**
     * topup_title、topup_content 是对外宝独有字段
     */
    private String topup_title;
    private String topup_content;
    /**
     * Both stay null until set.
     */
    private String toutiao_appid;
    private String cashier_url;

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static Global getInstance() {
        if (global == null) {
            synchronized (Global.class) {
                if (global == null) {
                    global = new Global();
                }
            }
        }
        return global;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public int getGetVersionCode() {
        return versionCode;
    }

    public void setGetVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getSysVer() {
        return sysVer;
    }

    public void setSysVer(String sysVer) {
        this.sysVer = sysVer;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    public int getPreventionAddiction() {
        return PreventionAddiction;
    }

    public void setPreventionAddiction(int preventionAddiction) {
        PreventionAddiction = preventionAddiction;
    }

    public int getBind_phone() {
        return bind_phone;
    }

    public void setBind_phone(int bind_phone) {
        this.bind_phone = bind_phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getReg_sdk_id() {
        return reg_sdk_id;
    }

    public void setReg_sdk_id(int reg_sdk_id) {
        this.reg_sdk_id = reg_sdk_id;
    }

    public int getReal_auth() {
        return real_auth;
    }

    public void setReal_auth(int real_auth) {
        this.real_auth = real_auth;
    }

    /**
     * This is an instance method, but it writes the static field.
     */
    public void setOaid(String oaid) {
        Global.oaid = oaid;
    }

    public String getOaid() {
        return oaid;
    }

    public static String getOaid_two() {
        return oaid_two;
    }

    public static void setOaid_two(String oaid_two) {
        Global.oaid_two = oaid_two;
    }

    /**
     * Returns the stored code as text, so 0 becomes "0".
     */
    public String getErrorCode() {
        return String.valueOf(errorOaidCode);
    }

    public boolean isSupportOaid() {
        return isSupportOaid;
    }

    /**
     * This form leaves errorOaidCode as it was.
     */
    public void setIsSupportOaid(boolean isSupportOaid) {
        Global.isSupportOaid = isSupportOaid;
    }

    /**
     * Stores both values at once, and it is the only place errorOaidCode is set.
     */
    public void setIsSupportOaid(boolean isSupportOaid, int errorOaidCode) {
        Global.isSupportOaid = isSupportOaid;
        Global.errorOaidCode = errorOaidCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isConfigMessage() {
        return configMessage;
    }

    public void setConfigMessage(boolean configMessage) {
        this.configMessage = configMessage;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isLoginPhoneOneKey() {
        return loginPhoneOneKey;
    }

    public void setLoginPhoneOneKey(boolean loginPhoneOneKey) {
        this.loginPhoneOneKey = loginPhoneOneKey;
    }

    public boolean isLoginConstraint() {
        return loginConstraint;
    }

    public void setLoginConstraint(boolean loginConstraint) {
        this.loginConstraint = loginConstraint;
    }

    public String getReal_auth_msg() {
        return real_auth_msg;
    }

    public void setReal_auth_msg(String real_auth_msg) {
        this.real_auth_msg = real_auth_msg;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getShouquan_album_status() {
        return shouquan_album_status;
    }

    public void setShouquan_album_status(int shouquan_album_status) {
        this.shouquan_album_status = shouquan_album_status;
    }

    public JSONArray getKf_detail() {
        return kf_detail;
    }

    public void setKf_detail(JSONArray kf_detail) {
        this.kf_detail = kf_detail;
    }

    public String getFb_kf() {
        return fb_kf;
    }

    public void setFb_kf(String fb_kf) {
        this.fb_kf = fb_kf;
    }

    public boolean isInitState() {
        return initState;
    }

    public void setInitState(boolean initState) {
        this.initState = initState;
    }

    public int getShouquan_open_status() {
        return shouquan_open_status;
    }

    public void setShouquan_open_status(int shouquan_open_status) {
        this.shouquan_open_status = shouquan_open_status;
    }

    public String getRegister_agreement_url() {
        return register_agreement_url;
    }

    public void setRegister_agreement_url(String register_agreement_url) {
        this.register_agreement_url = register_agreement_url;
    }

    public String getPrivacy_agreement_url() {
        return privacy_agreement_url;
    }

    public void setPrivacy_agreement_url(String privacy_agreement_url) {
        this.privacy_agreement_url = privacy_agreement_url;
    }

    public String getXfqUrl() {
        return xfqUrl;
    }

    public void setXfqUrl(String xfqUrl) {
        this.xfqUrl = xfqUrl;
    }

    public int getXfq_width() {
        return xfq_width;
    }

    public void setXfq_width(int xfq_width) {
        this.xfq_width = xfq_width;
    }

    public int getXfq_height() {
        return xfq_height;
    }

    public void setXfq_height(int xfq_height) {
        this.xfq_height = xfq_height;
    }

    public String getFbUrl() {
        return fbUrl;
    }

    public void setFbUrl(String fbUrl) {
        this.fbUrl = fbUrl;
    }

    public int getXfq_open() {
        return xfq_open;
    }

    public void setXfq_open(int xfq_open) {
        this.xfq_open = xfq_open;
    }

    public boolean isLoginCut() {
        return loginCut;
    }

    public void setLoginCut(boolean loginCut) {
        this.loginCut = loginCut;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public int getRv() {
        return rv;
    }

    public void setRv(int rv) {
        this.rv = rv;
    }

    public int getLg_fb() {
        return lg_fb;
    }

    public void setLg_fb(int lg_fb) {
        this.lg_fb = lg_fb;
    }

    public int getLg_google() {
        return lg_google;
    }

    public void setLg_google(int lg_google) {
        this.lg_google = lg_google;
    }

    public int getNo_account() {
        return no_account;
    }

    public void setNo_account(int no_account) {
        this.no_account = no_account;
    }

    public int getPv_status() {
        return pv_status;
    }

    public void setPv_status(int pv_status) {
        this.pv_status = pv_status;
    }

    public int getRazer_pay_retry_span() {
        return razer_pay_retry_span;
    }

    public void setRazer_pay_retry_span(int razer_pay_retry_span) {
        this.razer_pay_retry_span = razer_pay_retry_span;
    }

    public int getRazer_pay_retry_total() {
        return razer_pay_retry_total;
    }

    public void setRazer_pay_retry_total(int razer_pay_retry_total) {
        this.razer_pay_retry_total = razer_pay_retry_total;
    }

    public int getXfq_zh() {
        return xfq_zh;
    }

    public void setXfq_zh(int xfq_zh) {
        this.xfq_zh = xfq_zh;
    }

    public int getXfq_zx() {
        return xfq_zx;
    }

    public void setXfq_zx(int xfq_zx) {
        this.xfq_zx = xfq_zx;
    }

    public int getXfq_lb() {
        return xfq_lb;
    }

    public void setXfq_lb(int xfq_lb) {
        this.xfq_lb = xfq_lb;
    }

    public int getXfq_kf() {
        return xfq_kf;
    }

    public void setXfq_kf(int xfq_kf) {
        this.xfq_kf = xfq_kf;
    }

    public int getXfq_cz() {
        return xfq_cz;
    }

    public void setXfq_cz(int xfq_cz) {
        this.xfq_cz = xfq_cz;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public String getTopup_title() {
        return topup_title;
    }

    public void setTopup_title(String topup_title) {
        this.topup_title = topup_title;
    }

    public String getTopup_content() {
        return topup_content;
    }

    public void setTopup_content(String topup_content) {
        this.topup_content = topup_content;
    }

    public String getAf_cd() {
        return af_cd;
    }

    public void setAf_cd(String af_cd) {
        this.af_cd = af_cd;
    }

    public String getToutiao_appid() {
        return toutiao_appid;
    }

    public void setToutiao_appid(String toutiao_appid) {
        this.toutiao_appid = toutiao_appid;
    }

    public String getCashierUrl() {
        return   cashier_url;
    }

    public void setCashierUrl(String cashier_url) {
        this.cashier_url = cashier_url;
    }
}
