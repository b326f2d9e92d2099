/*
 * Quick-login page listing the accounts saved in the local user database. onStart rebuilds one
 * clickable row per saved LoginInfo, and tapping a row posts that row's saved user_id and token to
 * API_INFO on a worker thread. On success, the id, token and profile fields are written into the
 * Global singleton and a fresh LoginInfo stamped with the current time is saved back. Auto-login
 * is then turned on, the auto-login dialog is shown with the raw response, and the login dialog is
 * dismissed. On a non-zero failure code, the standard login page is opened with the account name
 * pre-filled; the other-account link opens the same page empty.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已保存账号列表，点选即用保存的 user_id 与 token 登录
 */
public class LoginSelectView extends BaseView {
    private LinearLayout li_account_list;
    private TextView tv_other_account;

    public LoginSelectView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {

    }

    @Override
    public void bindView() {
        inflateView("ralvenor_login_select");
        li_account_list = findViewById(getResId("id", "li_account_list"));
        tv_other_account = findViewById(getResId("id", "tv_other_account"));
    }

    @Override
    public void setListener() {
        tv_other_account.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login page is pushed on top of this one, so MiddleManager.goBack can return
                // to this list.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBackHide", false);
                MiddleManager.getInstance().changeUI(LoginView.class, bundle);
            }
        });
    }

    /**
     * 每个保存的账号一行（最近登录在前）
     */
    private void setAccountList() {
        // Rows are cleared first because onStart runs each time this page comes back to the top of
        // the stack; without this, every return would append a second copy of the list.
        li_account_list.removeAllViews();
        List<LoginInfo> list = UserDbHelper.getInstance().getList();
        for (final LoginInfo info : list) {
            TextView item = new TextView(context);
            // Label fallback is user name, else nick, else user_id; for example, an empty username
            // with nick "player1" shows "player1  (x)", where x is the saved sdk value.
            String name = !TextUtils.isEmpty(info.getUsername()) ? info.getUsername()
                    : !TextUtils.isEmpty(info.getNick()) ? info.getNick() : info.getUser_id();
            item.setText(name + "  (" + info.getSdk() + ")");
            item.setTextColor(Color.parseColor("#212121"));
            // setPadding takes raw pixels, not dp, so these rows come out smaller on denser
            // screens.
            item.setPadding(16, 24, 16, 24);
            item.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    selectLogin(info);
                }

                @Override
                protected void onFastClick() {

                }
            });
            li_account_list.addView(item);
        }
    }

    private void selectLogin(final LoginInfo info) {
        // The same log call is made with a different code at the start of the request, on success
        // and on failure.
        SDKInfo.sdkLog(context, 40, "");
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("user_id", info.getUser_id());
                params.put("token", info.getToken());
                params.put("app_id", Global.getInstance().getAppId());
                params.put("channel_id", Global.getInstance().getChannel_id());
                HttpRequest.sendPost(TzApi.API_INFO, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                    @Override
                    public void onResponse(String response) {
                        closeDialog();
                        SDKInfo.sdkLog(context, 41, "");
                        // user_id and token are stored before parsing, so they are set even when
                        // data is missing or malformed and the JSONException branch skips the
                        // profile fields.
                        Global.getInstance().setUser_id(info.getUser_id());
                        Global.getInstance().setToken(info.getToken());
                        try {
                            JSONObject data = new JSONObject(response).getJSONObject("data");
                            Global.getInstance().setBind_phone(data.optInt("bind_phone"));
                            Global.getInstance().setPhone(data.optString("phone"));
                            Global.getInstance().setReg_sdk_id(data.optInt("reg_sdk_id"));
                            Global.getInstance().setNick(data.optString("nick"));
                            Global.getInstance().setUserName(data.optString("user_name"));
                            // The saved record is a new object carrying the server's fields plus
                            // user_id and the login time; the token and sdk value are not set on
                            // it.
                            LoginInfo loginInfo = new LoginInfo();
                            loginInfo.setUser_id(info.getUser_id());
                            loginInfo.setLogin_time(System.currentTimeMillis());
                            loginInfo.setIsAccount(data.optInt("bind_account"));
                            loginInfo.setIsFB(data.optInt("bind_fb"));
                            loginInfo.setIsGoogle(data.optInt("bind_google"));
                            loginInfo.setNick(data.optString("nick"));
                            loginInfo.setUsername(data.optString("user_name"));
                            UserDbHelper.getInstance().saveData(loginInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // These steps run even when the JSON parse failed, so a response without
                        // data still completes the login flow.
                        SDKInfo.setAutoLogin(context, true);
                        new AutoLoginDialog(TzService.getInstance().activity, TzService.getInstance().getLoginCall(), response).show();
                        if (TzService.getInstance().loginDialog != null) {
                            TzService.getInstance().loginDialog.dialogDismiss();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        closeDialog();
                        SDKInfo.sdkLog(context, 42, "");
                        ToastUtil.toastLongMessage(context, msg);
                        // With code 0, the toast is the only effect and the list stays on screen;
                        // any other code opens the login page.
                        if (code != 0) {
                            // token 失效：用该账号名重新登录
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isBackHide", false);
                            // changeUI returns null when the page cannot be built, and the
                            // instanceof check covers that case as well.
                            BaseView view = MiddleManager.getInstance().changeUI(LoginView.class, bundle);
                            if (view instanceof LoginView) {
                                ((LoginView) view).setEditUser(info.getUsername());
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onStart() {
        show();
        setAccountList();
    }

    @Override
    public void onStop() {
        hide();
    }

    @Override
    public void setFind() {

    }
}
