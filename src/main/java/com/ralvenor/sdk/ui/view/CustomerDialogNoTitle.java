/*
 * Dialog without a title bar whose content is a given layout, with an optional title text and
 * window transparency.
 */
package com.ralvenor.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvenor.sdk.base.utils.FileUtil;

/**
 * 无标题弹窗，布局中 tv_loading_title 显示 title
 */
public class CustomerDialogNoTitle extends Dialog {

    public CustomerDialogNoTitle(Context context, int theme, int layout, String title) {
        super(context, theme);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        TextView tvTitle = findViewById(FileUtil.getResIdFromFileName(context, "id", "tv_loading_title"));
        // Layouts without tv_loading_title are allowed, and the title is then simply not shown.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public CustomerDialogNoTitle(Context context, int theme, int layout, float alpha, String title) {
        this(context, theme, layout, title);
        // 窗口透明度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The alpha of the whole window, from 0 for fully transparent to 1 for opaque.
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
}
