/*
 * Login screen that hosts swappable login views inside one container. It picks the first view from
 * the launch extras, or from whether any saved accounts exist, and sends the back key through the
 * view manager. updateUI holds a server login step: on a background thread it posts a token with
 * device details to the login endpoint. On success it records the session in Global and the local
 * account store, logs events and finishes.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.base.utils.NetWorkUtils;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.plugin.FacebookPlugin;
import com.ralvenor.sdk.plugin.FirebasePlugin;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.widget.LoginPhoneView;
import com.ralvenor.sdk.ui.widget.LoginSelectView;
import com.ralvenor.sdk.ui.widget.LoginView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.utils.OtherUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private int RC_SIGN_IN = 1;
    private RelativeLayout ii_middle;
    private Bundle bundle;

    @Override
    public void initParam(Bundle bundle) {
        // Kept so that initView, which runs later in BaseActivity.onCreate, can read the same
        // extras.
        this.bundle = bundle;
        if (bundle != null && bundle.containsKey("Transparent")) {
            getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000")); // 要背景透明，设置背景色透明
        }
    }

    @Override
    public int bindLayout() {
        return getResId("layout", "ralvenor_activity_login");
    }

    @Override
    public void initView(View view) {
        Global.getInstance().getLg_fb();
        ii_middle = findViewById(getResId("id", "ii_middle"));
        // Registers the container first, before every changeUI call in this method.
        MiddleManager.getInstance().setMiddle(ii_middle);

        // A phone extra takes priority over page, and when neither is present the saved-account
        // count decides.
        if (bundle != null && bundle.containsKey("phone")) {
            MiddleManager.getInstance().changeUI(LoginSelectView.class);
            // This local bundle shadows the field, which is why the phone number below is read
            // through this.bundle.
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBackHide", false);
            // The select, login and phone views are changed to in that order, so the phone view,
            // carrying the passed number, is the one requested last. The login view here keeps its
            // back control (isBackHide false).
            MiddleManager.getInstance().changeUI(LoginView.class, bundle);
            Bundle bundle2 = new Bundle();
            bundle2.putString("phone", this.bundle.getString("phone"));
            MiddleManager.getInstance().changeUI(LoginPhoneView.class, bundle2);
        } else if (bundle != null && bundle.containsKey("page")) {
            // Only 1 and 2 are handled; any other page value leaves the container without a view.
            int page = bundle.getInt("page");
            Bundle bundle2 = new Bundle();
            switch (page) {
                case 1:
                    bundle2.putBoolean("isBackHide", true);
                    MiddleManager.getInstance().changeUI(LoginView.class, bundle2);
                    break;
                case 2:
                    MiddleManager.getInstance().changeUI(LoginPhoneView.class);
                    break;
                default:
                    break;
            }
        } else {
            // With at least one saved login the account picker opens; when the store holds no
            // entries, the login view opens with back hidden.
            if (UserDbHelper.getInstance().getListCount() > 0) {
                MiddleManager.getInstance().changeUI(LoginSelectView.class);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBackHide", true);
                MiddleManager.getInstance().changeUI(LoginView.class, bundle);
            }
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, which has already closed the loading dialog; the manager is
        // cleared before the container is emptied and released.
        MiddleManager.getInstance().clear();
        ii_middle.removeAllViews();
        ii_middle = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the back key, and only when MiddleManager.goBack reports that it went
        // back. Every other case returns false without calling super.onKeyDown.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK && MiddleManager.getInstance().goBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateUI(final String token) {
        // A null token does nothing: no request, no log and no callback.
        if (token != null) {
            // The network request is started from a new thread so it doesn't block the caller's
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> paramTwo = new HashMap<String, Object>();
                    paramTwo.put("sdk", "google");
                    paramTwo.put("app_id", Global.getInstance().getAppId());
                    paramTwo.put("channel_id", Global.getInstance().getChannel_id());
                    paramTwo.put("token", token);
                    paramTwo.put("ext", "");
                    paramTwo.put("imei_idfa", OtherUtils.getIMEI(LoginActivity.this));
                    paramTwo.put("phone_model", Global.getInstance().getPhoneModel());
                    paramTwo.put("sys_ver", Global.getInstance().getSysVer());
                    paramTwo.put("platform", "android");
                    paramTwo.put("ad_id", "");
                    paramTwo.put("create_unique", "");
                    paramTwo.put("system", "");
                    paramTwo.put("network", NetWorkUtils.getAPNType(LoginActivity.this));
                    paramTwo.put("uuid", OtherUtils.getUuid(LoginActivity.this));
                    // AppUtil flattens the map into a single string, which is passed to sendPost
                    // together with the login URL.
                    String result_url = AppUtil.createLinkStringByGet(paramTwo);
                    HttpRequest.sendPost(TzApi.LOGIN_URL, result_url, new CallBackUtil() {
                        @Override
                        public void onResponse(String successData) {
                            try {
                                JSONObject jsonObject = new JSONObject(successData);
                                // getJSONObject and getString throw JSONException when data, token
                                // or user_id is missing, which sends control to the catch block.
                                // The opt calls that follow use defaults instead, so is_new
                                // becomes 0 and nick and name become empty strings when they are
                                // absent.
                                String token = jsonObject.getJSONObject("data").getString("token");
                                String user_id = jsonObject.getJSONObject("data").getString("user_id");
                                int is_new = jsonObject.optJSONObject("data").optInt("is_new");
                                String nick = jsonObject.optJSONObject("data").optString("nick");
                                String name = jsonObject.optJSONObject("data").optString("name");
                                // Registration events go out only when the server reports is_new
                                // as exactly 1.
                                if (is_new == 1) {
                                    FacebookPlugin.getInstance().logEvent(LoginActivity.this, "fb_mobile_complete_registration");
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("UserId", user_id);
                                    FirebasePlugin.getInstance().logEvent(TzService.getInstance().context, "complete_registration", bundle2);
                                }
                                // The session fields are stored before auto-login is turned on and
                                // the login record is saved, so anything reading Global afterwards
                                // sees the new user.
                                Global.getInstance().setIs_new(is_new);
                                Global.getInstance().setToken(token);
                                Global.getInstance().setUser_id(user_id);
                                Global.getInstance().setNick(nick);
                                Global.getInstance().setUserName(name);
                                SDKInfo.setAutoLogin(LoginActivity.this, true);
                                LoginInfo loginInfo = new LoginInfo();
                                loginInfo.setToken(token);
                                loginInfo.setSdk("google");
                                loginInfo.setUser_id(user_id);
                                loginInfo.setLogin_time(System.currentTimeMillis());
                                UserDbHelper.getInstance().saveData(loginInfo);
                                SDKInfo.sdkLog(LoginActivity.this, 31, "");
                                if (TzService.getInstance().getLoginCall() != null) {
                                    // The auto-login dialog is shown only when the service holds a
                                    // login callback. It is built on the service's stored
                                    // activity, not on this one, which finishes right after.
                                    new AutoLoginDialog(TzService.getInstance().activity, TzService.getInstance().getLoginCall(), null).show();
                                }

                                LoginActivity.this.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure logs 823 and then 32; 32 is also the code the
                                // onFailure path logs, while success logs 31.
                                SDKInfo.sdkLog(LoginActivity.this, 823, "");
                                SDKInfo.sdkLog(LoginActivity.this, 32, "");
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // The server message is shown as a long toast and the activity stays
                            // open, unlike the success path.
                            ToastUtil.toastLongMessage(LoginActivity.this, msg);
                            SDKInfo.sdkLog(LoginActivity.this, 32, "");
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
