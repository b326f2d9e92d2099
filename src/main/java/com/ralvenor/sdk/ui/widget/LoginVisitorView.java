/*
 * Registration page: when the bundle flag isSpeed is set, bindView fills both fields with the
 * result of AppUtil.randomChar(8); otherwise the user types them. Pressing register runs the
 * inherited checkAccount on the untrimmed values and, if it passes, calls the inherited login with
 * type "account", the "reg" marker and the password repeated as the last argument.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.ui.view.MyButton;

/**
 * 账号注册；bundle 中 isSpeed 为 true 时账号与密码随机生成
 */
public class LoginVisitorView extends BaseView {
    private EditText editUser, editPassword;
    private MyButton btnRegister;

    public LoginVisitorView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {

    }

    @Override
    public void bindView() {
        inflateView("ralvenor_login_visitor");
        editUser = findViewById(getResId("id", "edit_user"));
        editPassword = findViewById(getResId("id", "edit_pwd"));
        btnRegister = findViewById(getResId("id", "tz_register"));
        // getBoolean with a false default leaves both fields empty when the key is absent.
        if (bundle.getBoolean("isSpeed", false)) {
            editUser.setText(AppUtil.randomChar(8));
            editPassword.setText(AppUtil.randomChar(8));
        }
    }

    @Override
    public void setListener() {
        btnRegister.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Values are not trimmed here, unlike on the phone and reset pages, so spaces
                // reach checkAccount as typed.
                String username = editUser.getText().toString();
                String pwd = editPassword.getText().toString();
                if (checkAccount(username, pwd)) {
                    login("account", username, pwd, "reg", pwd);
                }
            }

            @Override
            protected void onFastClick() {

            }
        });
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
