package com.ralvenor.sdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralvenor.sdk.base.utils.FileUtil;

/**
 * 评分弹窗：图片（im 只记在控件上，不联网加载）、去评分按钮（用 ACTION_VIEW 打开 gl）、关闭按钮
 */
public class FbScoreDialog extends Dialog {
    private Context context;
    private String im;
    private String gl;

    public FbScoreDialog(Context context, String im, String gl) {
        super(context, FileUtil.getResIdFromFileName(context, "style", "myDialog"));
        this.context = context;
        this.im = im;
        this.gl = gl;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(
                FileUtil.getResIdFromFileName(context, "layout", "ralvenor_fb_score"), null);
        ImageView image = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "fb_score_image"));
        View btnGo = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "fb_score_go"));
        View btnClose = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "fb_score_close"));
        image.setTag(im);
        image.setContentDescription(im);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScorePage();
                dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setCanceledOnTouchOutside(false);
    }

    private void openScorePage() {
        if (TextUtils.isEmpty(gl)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gl));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.v("ralvenorSdk", "打开评分页失败：" + e.getMessage());
        }
    }
}
