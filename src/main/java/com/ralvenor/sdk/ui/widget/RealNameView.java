/*
 * Real-name verification dialog that works apart from the BaseView page stack. Its layout and
 * style are looked up by name through FileUtil, and it shows the server-supplied hint from Global
 * when there is one. It sends the trimmed name and ID number, together with the current user_id
 * and token from Global, to USER_REAL_AUTH on a worker thread. Success marks Global's real_auth as
 * 1, shows a toast and closes the dialog; failure shows the server message and leaves the dialog
 * open for another try. The dialog and input fields exist only after initView has run showForm,
 * and dismiss does nothing before then.
 */
package com.ralvenor.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.view.CustomClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证弹窗：姓名、身份证号，提交到 USER_REAL_AUTH。
 * Bundle "isRemind": true shows a close button (only a reminder); false (payment blocked) leaves
 * the back key as the only way out without verifying.
 */
public class RealNameView {
    private static final String TAG = "ralvenorSdk";
    /**
     * Replaced by initView's argument, so the dialog is built on whichever context is passed last.
     */
    private Context context;
    private Bundle bundle;
    private Dialog dialog;
    private EditText editName, editIdCard;

    public RealNameView(Context context, Bundle bundle) {
        this.context = context;
        // A null bundle becomes an empty one, so later getBoolean calls return their defaults
        // instead of failing.
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    /**
     * Builds and shows the form on the main thread, whatever thread calls it.
     */
    public void initView(final Context context) {
        this.context = context;
        // Dialog creation touches views, which must happen on the main thread; a call from any
        // other thread is posted to a main-looper Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showForm();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showForm();
                }
            });
        }
    }

    private int getResId(String kind, String name) {
        return FileUtil.getResIdFromFileName(context, kind, name);
    }

    private String getString(String name) {
        return context.getResources().getString(getResId("string", name));
    }

    private void showForm() {
        dialog = new Dialog(context, getResId("style", "myDialog"));
        View view = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_real_name"), null);
        TextView tvMsg = view.findViewById(getResId("id", "real_name_msg"));
        editName = view.findViewById(getResId("id", "real_name_edit_name"));
        editIdCard = view.findViewById(getResId("id", "real_name_edit_id"));
        View btnSubmit = view.findViewById(getResId("id", "real_name_submit"));
        View btnClose = view.findViewById(getResId("id", "real_name_close"));
        // 服务器下发的实名提示
        String msg = Global.getInstance().getReal_auth_msg();
        if (TextUtils.isEmpty(msg)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(msg);
        }
        boolean isRemind = bundle.getBoolean("isRemind", false);
        btnClose.setVisibility(isRemind ? View.VISIBLE : View.GONE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The 1000L is handed to CustomClickListener; taps it reports as fast land in the empty
        // onFastClick and send no request.
        btnSubmit.setOnClickListener(new CustomClickListener(1000L) {
            @Override
            protected void onSingleClick(View v) {
                submit();
            }

            @Override
            protected void onFastClick() {
            }
        });
        dialog.setContentView(view);
        // Cancelable with touch-outside disabled, so the back key closes the dialog but a tap
        // beside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void submit() {
        final String realName = editName.getText().toString().trim();
        final String idCard = editIdCard.getText().toString().trim();
        // Only emptiness is checked locally; the format of the ID number is left to the server.
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.toastShortMessage(context, getString("ralvenor_real_name_empty"));
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.toastShortMessage(context, getString("ralvenor_real_id_empty"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("app_id", Global.getInstance().getAppId());
                params.put("channel_id", Global.getInstance().getChannel_id());
                // user_id and token are read from Global at send time, so the request uses
                // whatever session is current when the tap happens.
                params.put("user_id", Global.getInstance().getUser_id());
                params.put("token", Global.getInstance().getToken());
                params.put("real_name", realName);//真实姓名
                params.put("id_card", idCard);//身份证号
                HttpRequest.sendPost(TzApi.USER_REAL_AUTH, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                    @Override
                    public void onResponse(String response) {
                        Log.v(TAG, "实名认证成功");
                        // The local flag is set on any success callback without reading the
                        // response body.
                        Global.getInstance().setReal_auth(1);
                        ToastUtil.toastShortMessage(context, getString("ralvenor_real_success"));
                        // dismiss checks isShowing, so a dialog already closed with the back key
                        // is not dismissed twice.
                        dismiss();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Log.v(TAG, "实名认证失败：" + code + " " + msg);
                        ToastUtil.toastLongMessage(context, msg);
                    }
                });
            }
        }).start();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
