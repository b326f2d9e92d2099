/*
 * Phone-number login page shown inside the login container. bindView inflates the layout by
 * resource name, looks up the fields and pre-fills the phone number from the bundle. setListener
 * wires the send-code button through the inherited bindSendCode helper and wires the login button
 * to a local empty-field check. Only when both trimmed fields are non-empty does it call the
 * inherited login with the type "phone". onStart and onStop just show and hide the page.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.ui.view.MyButton;

/**
 * 手机号 + 短信验证码登录；bundle 中 phone 预填手机号
 */
public class LoginPhoneView extends BaseView {
    private EditText editPhone, editCode;
    private MyButton btnSendCode, btnLogin;

    public LoginPhoneView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {

    }

    @Override
    public void bindView() {
        inflateView("ralvenor_login_phone");
        editPhone = findViewById(getResId("id", "edit_phone"));
        editCode = findViewById(getResId("id", "edit_code"));
        btnSendCode = findViewById(getResId("id", "tv_send_code"));
        btnLogin = findViewById(getResId("id", "tz_login_phone"));
        String phone = bundle.getString("phone");
        // An empty or absent phone value leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(phone)) {
            editPhone.setText(phone);
        }
    }

    @Override
    public void setListener() {
        bindSendCode(btnSendCode, "phone", editPhone, "tz_login_input_phone");
        btnLogin.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Both values are trimmed, so input of only spaces counts as empty and raises the
                // matching prompt instead of sending a request.
                String phone = editPhone.getText().toString().trim();
                String code = editCode.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.toastLongMessage(context, getResString("tz_login_input_phone"));
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.toastLongMessage(context, getResString("tz_login_input_code"));
                } else {
                    // The two trailing empty strings fill login's last parameters, which the
                    // registration page sets to "reg" and the password.
                    login("phone", phone, code, "", "");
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
