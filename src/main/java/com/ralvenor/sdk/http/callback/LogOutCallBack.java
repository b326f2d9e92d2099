package com.ralvenor.sdk.http.callback;

/**
 * 注销回调，游戏继承它（见 IXLEREX.LogOutCall）
 */
public abstract class LogOutCallBack {

    /**
     * 用户在SDK内注销
     */
    public abstract void onLogOut();

    /**
     * 退出游戏
     */
    public abstract void doExitGame();
}
