package com.ralvenor.sdk.ui.listener;

/**
 * 退出弹窗的点击回调
 */
public interface IExitClickListener {

    /**
     * 确认退出
     */
    void onExit();

    /**
     * 返回游戏
     */
    void onBack();

    /**
     * 弹窗被取消
     */
    void onCancer();
}
