/*
 * Lazily created singleton with one operation: logOut ends the session by changing three fields on
 * the Global singleton, without any server request.
 */
package com.ralvenor.sdk.utils.core;

import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.utils.LogHelper;

/**
 * 账号相关的公共操作
 */
public class CoreFuncUtil {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads. The test base nulls this field between tests, so the next call builds a new
     * instance.
     */
    private static volatile CoreFuncUtil instance;

    public static CoreFuncUtil getInstance() {
        if (instance == null) {
            synchronized (CoreFuncUtil.class) {
                if (instance == null) {
                    instance = new CoreFuncUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 注销：结束本次登录，下次登录显示登录页而不是自动登录同一账号
     */
    public void logOut() {
        LogHelper.w("logOut");
        Global.getInstance().setLoginState(false);
        Global.getInstance().setToken(null);
        Global.getInstance().setLoginConstraint(true);
    }
}
