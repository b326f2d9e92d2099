/*
 * Callbacks the SDK fires toward the game: exit, login success or failure, relogin, payment
 * success, cancel or failure, carrier pay, and a goods call with id, count and price as strings.
 */
package com.ixlerex.tzchannellibrary.ixlerex.listener;

/**
 * SDK 通知游戏的事件，SDKBaseActivity 实现它。
 */
public interface ISDKListener {

    /**
     * 关闭App
     */
    void exit();

    void LoginSuccess(String uid, String loginToken, String userName);

    void LoginFail(String msg, int code);

    void PaySuccess(String parameter);

    void PayCancel();

    void PayFail(String msg, int code);

    void exitanCancel();

    void ReLoginSuccess(String loginToken, String uid);

    void CallCarrierPay();

    void goodsLssue(String goodsId, String goodsNum, String price);
}
