/*
 * Rating dialog built from two strings: im, an image URL, and gl, a URL for the rating page. The
 * constructor inflates the layout, starts the image download on a worker thread, and wires the go
 * and close buttons. The decoded bitmap is posted back to the main looper before it is set on the
 * view. The go button opens gl through an ACTION_VIEW intent and then closes the dialog. The close
 * button only dismisses.
 */
package com.ralvenor.sdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralvenor.sdk.base.utils.FileUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 评分弹窗：im 的图片（子线程下载，主线程显示）、去评分按钮（用 ACTION_VIEW 打开 gl）、关闭按钮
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
        // The image URL string is also used as the image's accessibility text.
        image.setContentDescription(im);
        // The download starts before setContentView. This works because it only holds the
        // ImageView and updates it later on the main thread.
        loadImage(image);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScorePage();
                // The dialog closes even if opening the page failed or gl was empty.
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
        // Only the close and go buttons can dismiss it; back still can, since setCancelable is not
        // changed.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 下载失败时保留布局的底色
     */
    private void loadImage(final ImageView image) {
        // With no URL, no thread is started and the layout's default image stays.
        if (TextUtils.isEmpty(im)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(im).openConnection();
                    // Both connect and read give up after 10 seconds, and the exception is only
                    // logged.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    // decodeStream returns null for data that is not an image, and then nothing is
                    // posted.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        // Views may only be changed on the main thread, so the bitmap is handed to
                        // the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                image.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.v("ralvenorSdk", "评分图片加载失败：" + e.getMessage());
                } finally {
                    if (conn != null) {
                        // Runs on success and failure alike, releasing the connection.
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private void openScorePage() {
        // An empty link does nothing, but the caller still dismisses.
        if (TextUtils.isEmpty(gl)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gl));
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Catches cases such as no installed app handling the URL, which would otherwise
            // crash.
            Log.v("ralvenorSdk", "打开评分页失败：" + e.getMessage());
        }
    }
}
