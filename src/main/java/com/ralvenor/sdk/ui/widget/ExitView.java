/*
 * Exit confirmation kept in one static field so that only one can show at a time. initView builds
 * a new dialog, wires its buttons and listeners, stores it and shows it. Both buttons first close
 * it through DialogDismiss and then call onExit or onBack. Back or an outside touch cancels it and
 * calls onCancer. A dismiss listener clears the static field when the stored dialog closes, so it
 * does not keep a closed dialog and its Activity.
 */
package com.ralvenor.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.ui.listener.IExitClickListener;

/**
 * 退出游戏询问弹窗：退出 → onExit，返回游戏 → onBack，返回键或点外面取消 → onCancer
 */
public class ExitView {
    /**
     * The dialog currently on screen, or null. It is cleared by DialogDismiss or by the dismiss
     * listener.
     */
    private static Dialog dialog;

    /**
     * Shows the exit question. While one is showing, a second call does nothing.
     */
    public static void initView(Context context, final IExitClickListener listener) {
        if (isShow()) {
            return;
        }
        // A new dialog, with newly inflated views, is built on each call that gets past the isShow
        // check.
        final Dialog exitDialog = new Dialog(context, FileUtil.getResIdFromFileName(context, "style", "myDialog"));
        View view = LayoutInflater.from(context).inflate(
                FileUtil.getResIdFromFileName(context, "layout", "ralvenor_exit"), null);
        View btnExit = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "exit_btn_exit"));
        View btnBack = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "exit_btn_back"));
        exitDialog.setContentView(view);
        exitDialog.setCancelable(true);
        exitDialog.setCanceledOnTouchOutside(true);
        // Fires only on back or an outside touch. A button press closes the dialog with dismiss,
        // which does not trigger the cancel listener.
        exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                Log.v("ralvenorSdk", "退出弹窗取消");
                if (listener != null) {
                    listener.onCancer();
                }
            }
        });
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // 不再持有已关闭的弹窗（及其 Activity）
                if (dialog == exitDialog) {
                    dialog = null;
                }
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ralvenorSdk", "玩家确认退出");
                // Closed before the listener runs, so inside onExit isShow already returns false.
                DialogDismiss();
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss();
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
        // Stored before show, so a call to initView made while this one is on screen returns
        // early.
        dialog = exitDialog;
        exitDialog.show();
    }

    public static boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Closes the dialog without calling the listener.
     */
    public static void DialogDismiss() {
        if (dialog != null) {
            Dialog showing = dialog;
            // The field is cleared before dismissing, so the dismiss listener then finds no match
            // and does nothing.
            dialog = null;
            if (showing.isShowing()) {
                showing.dismiss();
            }
        }
    }
}
