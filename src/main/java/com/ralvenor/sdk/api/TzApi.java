package com.ralvenor.sdk.api;

/**
 * Every endpoint is a mutable static string built from one of three bases, and the base is chosen
 * by test.
 */
public class TzApi {
    /**
     *   sdk 总接口
     */

    interface GAME{
        String TZ_WEB_TEST = "http://test.platform.example/";//测试
        String TZ_WEB = "https://main.platform.example/";     //正式
        String TZ_WEB_TWO = "https://second.platform.example/";      //正式第二套域名
        String TZ_API_TEST = "http://test.platform.example/v1/api/"; //接口测试
        String TZ_API = "https://main.platform.example/v1/api/";    //接口正式
        String TZ_API_TWO = "https://second.platform.example/v1/api/";     //接口正式 第二套域名
        String TZ_LOG_TEST = "http://test.platform.example/v1/log/"; //日志测试
        String TZ_LOG = "https://main.platform.example/v1/log/";   //日志正式
        String TZ_LOG_TWO ="https://second.platform.example/v1/log/"; //第二套域名日志
    }
    /**
     * -1 is test, 1 is production and 2 is the second production domain. The field initializers
     * below run with this default of 1, so they use the production bases until setTest is called.
     */
    public static int test = 1;
    //域名规则 -1 为测试，1 为正式，2 为正式第二套域名
    public static String WEB() {
        if (test==-1){
            return GAME.TZ_WEB_TEST;//测试
        }else if (test==1){
            return GAME.TZ_WEB;//正式
        }else if (test==2){
            return GAME.TZ_WEB_TWO;//正式 第二套域名
        }
        // Any other value of test gives an empty base, so URLs become bare relative paths such as
        // "v1/sdk/login". The same holds in API() and LOG().
        return "";
    }

    public static String API() {
        if (test==-1){
            return GAME.TZ_API_TEST;//接口测试
        }else if (test==1){
            return GAME.TZ_API; //接口正式
        }else if (test==2){
            return GAME.TZ_API_TWO;//接口正式 第二套域名
        }
        return "";
    }

    public static String LOG() {
        if (test==-1){
            return GAME.TZ_LOG_TEST; //日志测试
        }else if (test==1){
            return GAME.TZ_LOG; // 日志正式
        }else if (test==2){
            return GAME.TZ_LOG_TWO;//日志 第二套域名
        }
        return "";
    }
    //--------------------WEB-------------------------

    // 登录接口
    public static String LOGIN_URL = WEB() + "v1/sdk/login";

    // 支付接口
    public static String PAY_INFO = WEB() + "v1/sdk/pay";

    //vr接口支付
    public static String VR_CG = API() + "vr/cg";

    //vr 初始化信息
    public static String VR_INFO = API() + "android/ver_status?";

    //psWay 详细支付方式参数
    public static String PS_WAY = API() + "config/psWay";

    //sat/log 设备激活接口
    public static String SAT_LOG = API() + "sat/log";

    //Google oder 订单同步
    public static String NOTIFICATION = WEB() + "v1/sdk/ext/google/notification/";

    //Google 日志
    public static String EVENT_STORE = LOG() + "idea_event/store";

    // API 总接口
    public static String API_INFO = API() + "user/info";//请求api数据

    public static String SMS_SEND = API() + "sms_code/send";//发送验证码

    public static String DATA_REPORT = LOG() + "client/role";//服务器上报并获取角色信息接口

    public static String USER_CAN_FIND = API() + "user/can_find";//老用户手机号获取

    public static String USER_REAL_AUTH = API() + "user/real_auth";//实名认证验证真实性

    public static String ADDICTION_URL = API() + "user/check_time?";//防沉迷监测数据请求

    public static String BIND_PHONE_URL = API() + "user/bind_phone";//绑定用户手机号

    public static String UNBIND_PHONE_URL = API() + "user/unbind_phone";//解绑定用户手机号

    public static String CONFIG_URL = API() + "config?";//请求初始化

    public static String UPDATE_PWD_URL = API() + "user/update_pwd";//修改密码

    public static String MAILBOX_PWD_URL = API() + "user/update_pwd/by_mailbox";//修改密码(邮箱)

    public static String APP_LOG = LOG() + "button/click"; //app日志上传

    public static String LOG_TT = LOG() + "tt"; //头条接口 

    public static String FIND_ACCOUNT = API() + "user/find_account?";//手机验证找回密码

    public static String FIND_ACCOUNT_MAILBOX = API() + "user/find_account/by_mailbox";//邮箱验证找回密码
    public static String YX_CFG = API() + "yx/cfg?";

    public static String PAY_LIST =  API() + "pay/channel/list?";//支付列表

    //邮箱是否被注册
    public static String USER_MAILBOX_BY = API() + "user/can_find/by_mailbox";

    //发送验证码
    public static String SEND_MAILBOX_CODE = API() + "mailbox_code/send/nl";
    public static String ORDER_INFO = API() + "order/info?";

    /***
     * BaseUrl改变
     * @param i
     * 1:正式服；
     * 2:正式服第二套域名；
     * -1：测试服
     */
    public static void setTest(int i) {
        // By the time this runs, the class initializers have already built every URL with test =
        // 1, so each URL is rebuilt here. A new URL field that is not also reassigned here keeps
        // the production base after switching to -1 or 2. Strings copied from these fields earlier
        // also keep the old base.
        test = i;
        LOGIN_URL = WEB() + "v1/sdk/login";
        API_INFO = API() + "user/info";
        SMS_SEND = API() + "sms_code/send";
        PAY_INFO = WEB() + "v1/sdk/pay";
        DATA_REPORT = LOG() + "client/role";
        USER_CAN_FIND = API() + "user/can_find";
        USER_REAL_AUTH = API() + "user/real_auth";
        ADDICTION_URL = API() + "user/check_time";
        BIND_PHONE_URL = API() + "user/bind_phone";
        UNBIND_PHONE_URL = API() + "user/unbind_phone";
        CONFIG_URL = API() + "config?";
        UPDATE_PWD_URL = API() + "user/update_pwd";
        APP_LOG = LOG() + "button/click";
        LOG_TT = LOG() + "tt";
        FIND_ACCOUNT = API() + "user/find_account?";
        YX_CFG = API() + "yx/cfg?";
        PAY_LIST =  API() + "pay/channel/list?";

        PS_WAY = API() + "config/psWay";

        SAT_LOG = API() + "sat/log";

        NOTIFICATION = WEB() + "v1/sdk/ext/google/notification/";

        EVENT_STORE = LOG() + "idea_event/store";
        USER_MAILBOX_BY = API() + "user/can_find/by_mailbox";

        MAILBOX_PWD_URL = API() + "user/update_pwd/by_mailbox";

        FIND_ACCOUNT_MAILBOX = API() + "user/find_account/by_mailbox";

        SEND_MAILBOX_CODE = API() + "mailbox_code/send/nl";
        VR_CG = API() + "vr/cg";
        VR_INFO = API() + "android/ver_status?";
        ORDER_INFO = API() + "order/info?";
    }
}
