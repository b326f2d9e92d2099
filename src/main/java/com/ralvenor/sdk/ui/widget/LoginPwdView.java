/*
 * Password-reset page: the user enters an account name, a code requested through the inherited
 * bindSendCode helper keyed by "user_name", and a new password. On submit, the account and
 * password go through the inherited checkAccount and the code through an empty check; only then
 * does findAccount show a progress dialog and issue a GET on a worker thread. A successful
 * response shows the server's msg, or a local default text, and pops this page off the
 * MiddleManager stack. A failure shows the error message and keeps the page so the user can retry.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.ui.view.MyButton;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：账号、发到账号绑定手机的验证码、新密码
 */
public class LoginPwdView extends BaseView {
    private EditText editUser, editCode, editPassword;
    private MyButton btnSendCode, btnSubmit;

    public LoginPwdView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {

    }

    @Override
    public void bindView() {
        inflateView("ralvenor_login_pwd");
        editUser = findViewById(getResId("id", "edit_user"));
        editCode = findViewById(getResId("id", "edit_code"));
        editPassword = findViewById(getResId("id", "edit_pwd"));
        btnSendCode = findViewById(getResId("id", "tv_send_code"));
        btnSubmit = findViewById(getResId("id", "tz_find_pwd"));
    }

    @Override
    public void setListener() {
        bindSendCode(btnSendCode, "user_name", editUser, "tz_input_account");
        btnSubmit.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                String username = editUser.getText().toString().trim();
                String code = editCode.getText().toString().trim();
                // The password is not trimmed, unlike the account and code, so leading or trailing
                // spaces stay part of it.
                String pwd = editPassword.getText().toString();
                if (!checkAccount(username, pwd)) {
                    return;
                }
                // Account and password problems are reported before a missing code, so the user
                // sees at most one prompt per tap, in this order.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.toastLongMessage(context, getResString("tz_login_input_code"));
                    return;
                }
                findAccount(username, code, pwd);
            }

            @Override
            protected void onFastClick() {

            }
        });
    }

    private void findAccount(final String username, final String code, final String pwd) {
        // The spinner is shown on the caller's thread before the worker thread starts the network
        // call; both callbacks close it again.
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> parameter = new HashMap<String, Object>();
                parameter.put("user_name", username);
                parameter.put("code", code);
                parameter.put("password", pwd);
                parameter.put("app_id", Global.getInstance().getAppId());
                parameter.put("channel_id", Global.getInstance().getChannel_id());
                // FIND_ACCOUNT 以 ? 结尾，参数拼在地址后
                HttpRequest.sendGet(TzApi.FIND_ACCOUNT, AppUtil.createLinkStringByGet(parameter), new CallBackUtil() {
                    @Override
                    public void onResponse(String response) {
                        closeDialog();
                        // A response that is not JSON, or that has no msg, falls back to the local
                        // reset text rather than leaving the toast empty.
                        String msg = "";
                        try {
                            msg = new JSONObject(response).optString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = getResString("tz_login_pwd_reset");
                        }
                        ToastUtil.toastLongMessage(context, msg);
                        // goBack returns to the page that opened this one; if this is the only
                        // page on the stack, it changes nothing.
                        MiddleManager.getInstance().goBack();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        closeDialog();
                        ToastUtil.toastLongMessage(context, msg);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onStart() {
        show();
    }

    @Override
    public void onStop() {
        hide();
    }

    @Override
    public void setFind() {

    }
}
