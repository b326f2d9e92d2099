/*
 * Builds the loading dialog from the myDialog style and small_dailog layout with the given waiting
 * text; a touch outside does not close it, so callers must dismiss it.
 */
package com.ralvenor.sdk.ui.view;

import android.content.Context;

import com.ralvenor.sdk.base.utils.FileUtil;

/**
 * 加载提示小弹窗
 *
 */
public class SmallDialog extends CustomerDialogNoTitle {

    public SmallDialog(Context context, String waitingTitle) {
        super(context, FileUtil.getResIdFromFileName(context, "style", "myDialog"), FileUtil.getResIdFromFileName(context, "layout", "small_dailog"), waitingTitle);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Same as above but also forwards an alpha value to the parent.
     */
    public SmallDialog(Context context, String waitingTitle, float alpha) {
        super(context, FileUtil.getResIdFromFileName(context, "style", "myDialog"), FileUtil.getResIdFromFileName(context, "layout", "small_dailog"), alpha, waitingTitle);
        setCanceledOnTouchOutside(false);
    }

}
