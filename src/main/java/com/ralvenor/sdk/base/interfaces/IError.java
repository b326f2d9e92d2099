/*
 * Integer failure codes for SDK results. Per the comments, the leading digit groups them: 2xxxx
 * for login, 3xxxx for share and 4xxxx for pay, while the login timeout is 4000.
 */
package com.ralvenor.sdk.base.interfaces;

public interface IError {


    /**
     * 登录超时
     */
    int TIME_OUT = 4000;

    /**
     * Google登录失败
     */
    int GOOGLE_LOGIN_FAILD = 20001;

    /**
     * Facebook 取消
     */
    int FACEBOOK_LOGIN_CANCEL = 20002;

    /**
     * Facebook登录失败
     */
    int FACEBOOK_LOGIN_FAILD = 20003;

    /**
     * 分享失败
     */
    int SHARE_FAILD = 30002;


    /**
     * 分享取消
     */
    int SHARE_CANCEL = 30001;

    /**
     * 支付取消
     */
    int PAY_CANCEL = 40002;

    /**
     * 支付失败
     */
    int PAY_FAILD = 40001;


}
