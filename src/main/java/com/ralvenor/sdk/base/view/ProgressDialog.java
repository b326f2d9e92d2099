/*
 * Loading dialog built from a style, a layout and a wait text that are looked up by resource name
 * at runtime, with its cancel tied to an optional owner dialog.
 */
package com.ralvenor.sdk.base.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.ui.view.CustomerDialogNoTitle;

/**
 * 加载中小弹窗；返回键取消时一并关闭所属弹窗
 */
public class ProgressDialog extends CustomerDialogNoTitle {

    public ProgressDialog(Context context, final Dialog owner) {
        super(context, FileUtil.getResIdFromFileName(context, "style", "tz_base_progressDialog"),
                FileUtil.getResIdFromFileName(context, "layout", "small_dailog"),
                context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "please_wait")));
        // Touches outside do not cancel, so only back or code reaches the cancel listener.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A null owner or one already hidden is skipped, so the owner is not dismissed
                // twice.
                if (owner != null && owner.isShowing()) {
                    owner.dismiss();
                }
            }
        });
    }
}
