/*
 * Base class for the login pages, which are RelativeLayouts placed and swapped by MiddleManager.
 * Every constructor goes through setUp, which records the context, finds the hosting Activity and
 * then calls the subclass's init, so subclasses do their setup there. Subclasses load their layout
 * with inflateView and look up resources by name. The wait dialog is shared state: showDialog
 * creates it lazily, closeDialog drops it, and login brackets its request between the two. The SMS
 * and login requests build a parameter map on a new thread and post it. On login success the user
 * is stored in Global and control passes to LoginView.realName.
 */
package com.ralvenor.sdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.base.utils.FileUtil;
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
import com.ralvenor.sdk.ui.view.SmallDialog;
import com.ralvenor.sdk.ui.widget.LoginView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.utils.OtherUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录各页面的基类，由 MiddleManager 创建、切换
 */
public abstract class BaseView extends RelativeLayout {
    /**
     * The context given to the constructor, used for resource lookups, toasts and request
     * parameters.
     */
    protected Context context;
    // 承载页面的 Activity（Facebook、Google 登录需要）
    protected Activity activity;
    /**
     * Starts as an empty Bundle, and setBundle never stores null, so subclasses can read it
     * without a null check.
     */
    protected Bundle bundle = new Bundle();
    /**
     * Set by inflateView. Because inflate is given this view as root, it holds this view itself,
     * not the layout's own top element.
     */
    protected View showInMiddle;
    /**
     * Created by showDialog and set back to null by closeDialog, so each show after a close builds
     * a new dialog.
     */
    private SmallDialog dialog;

    /**
     * setUp, and so the subclass's init, runs inside the super constructor call. That is before
     * the subclass's own field initializers, which can overwrite values that init assigned.
     */
    public BaseView(Context context) {
        super(context);
        setUp(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp(context);
    }

    /**
     * Resolves the Activity so that later dialogs and third-party logins have one to use.
     */
    private void setUp(Context context) {
        this.context = context;
        Context c = context;
        // Unwraps nested ContextWrappers, such as a theme wrapper around an Activity, until an
        // Activity or a non-wrapper is reached.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        // If the chain ends at a context that is not an Activity, such as the Application, the
        // Activity held by TzService is used instead.
        this.activity = c instanceof Activity ? (Activity) c : TzService.getInstance().activity;
        // Called last, so that context and activity are already set when the subclass initializes.
        init(context);
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    /**
     * Resources are found at runtime by kind and name through FileUtil rather than by R constants.
     * For example, getResId("string", "please_wait") finds that string.
     */
    public int getResId(String kind, String name) {
        return FileUtil.getResIdFromFileName(context, kind, name);
    }

    protected String getResString(String name) {
        return getResources().getString(getResId("string", name));
    }

    /**
     * 把布局加载到本页面，并让其中的 iv_back 返回上一页
     */
    protected void inflateView(String layout) {
        // Attaches the layout's views as children of this page.
        showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", layout), this);
        // The back button is optional. Pages whose layout has no iv_back get no back handler.
        View back = findViewById(getResId("id", "iv_back"));
        if (back != null) {
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MiddleManager.getInstance().goBack();
                }
            });
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void showDialog() {
        if (dialog == null) {
            // The hosting Activity is preferred as the dialog's context, and the raw context is
            // used only when no Activity was found.
            dialog = new SmallDialog(activity != null ? activity : context, getResString("please_wait"));
        }
        dialog.show();
    }

    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // The reference is cleared so that the next showDialog creates a fresh dialog rather
            // than reusing a dismissed one.
            dialog = null;
        }
    }

    /**
     * 账号与密码格式检查（同 LoginView），不通过时提示并返回 false
     */
    protected boolean checkAccount(String username, String pwd) {
        // The checks run in order and the first failure decides the tip. For example, username
        // "abc" (3 characters) gives tz_account_format without the password being checked.
        // Whitespace-only input counts as empty, but lengths are measured on the untrimmed text.
        // The accepted ranges are 4 to 20 for the username and 6 to 20 for the password, both
        // inclusive.
        String tip = null;
        if (TextUtils.isEmpty(username) || username.trim().isEmpty()) {
            tip = "tz_input_account";
        } else if (username.length() < 4 || username.length() > 20) {
            tip = "tz_account_format";
        } else if (TextUtils.isEmpty(pwd) || pwd.trim().isEmpty()) {
            tip = "tz_input_password";
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            tip = "tz_password_no_correct";
        }
        if (tip != null) {
            ToastUtil.toastLongMessage(context, getResString(tip));
            return false;
        }
        return true;
    }

    /**
     * 点 button 发送短信验证码：input 为空时提示 emptyTip，否则以 key（phone 或 user_name）发送；
     * 成功后按钮 60 秒内不可再点
     */
    protected void bindSendCode(final View button, final String key, final EditText input, final String emptyTip) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are removed, so a field holding only spaces counts as empty.
                final String value = input.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.toastLongMessage(context, getResString(emptyTip));
                    return;
                }
                // Disabled before the request starts, so repeated taps cannot send several codes
                // while one is pending.
                button.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> parameter = new HashMap<String, Object>();
                        // key chooses the field name, such as phone or user_name, under which the
                        // input is sent.
                        parameter.put(key, value);
                        parameter.put("app_id", Global.getInstance().getAppId());
                        parameter.put("channel_id", Global.getInstance().getChannel_id());
                        HttpRequest.sendPost(TzApi.SMS_SEND, AppUtil.createLinkStringByGet(parameter), new CallBackUtil() {
                            @Override
                            public void onResponse(String response) {
                                ToastUtil.toastLongMessage(context, getResString("tz_login_code_sent"));
                                // The re-enable is posted to the main looper, so it touches the
                                // button on the UI thread 60000 ms (one minute) after a successful
                                // send.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        button.setEnabled(true);
                                    }
                                }, 60000);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                ToastUtil.toastLongMessage(context, msg);
                                // On failure the button is re-enabled at once, so the user can
                                // retry without waiting out the cooldown.
                                button.setEnabled(true);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * 以 sdk/uid/token 请求登录（LOGIN_URL），成功后与 LoginView 相同地结束：写入 Global 再 realName
     */
    protected void login(final String sdk, final String uid, final String token, final String ext, final String pwd) {
        // Shown before the worker thread starts. Both the success path and the failure path close
        // it.
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> parameter = new HashMap<String, Object>();
                parameter.put("sdk", sdk);
                parameter.put("app_id", Global.getInstance().getAppId());
                parameter.put("channel_id", Global.getInstance().getChannel_id());
                parameter.put("uid", uid);
                parameter.put("token", token);
                parameter.put("ext", ext);
                parameter.put("imei_idfa", OtherUtils.getIMEI(context));
                parameter.put("phone_model", Global.getInstance().getPhoneModel());
                parameter.put("sys_ver", Global.getInstance().getSysVer());
                parameter.put("platform", "android");
                // ad_id, create_unique and system are always sent, as empty strings.
                parameter.put("ad_id", "");
                parameter.put("create_unique", "");
                parameter.put("system", "");
                parameter.put("network", NetWorkUtils.getAPNType(context));
                parameter.put("uuid", OtherUtils.getUuid(context));
                HttpRequest.sendPost(TzApi.LOGIN_URL, AppUtil.createLinkStringByGet(parameter), new CallBackUtil() {
                    @Override
                    public void onResponse(String response) {
                        // Closed before parsing, so the dialog goes away even if the response
                        // cannot be parsed.
                        closeDialog();
                        try {
                            // getJSONObject and getString throw if data, token or user_id is
                            // missing. Nothing is then stored and realName is not called. The opt
                            // reads fall back to 0 or an empty string.
                            JSONObject data = new JSONObject(response).getJSONObject("data");
                            String token = data.getString("token");
                            String userId = data.getString("user_id");
                            int is_new = data.optInt("is_new");
                            String nick = data.optString("nick");
                            String user_name = data.optString("name");
                            // Only a value of exactly 1 counts as a new registration and logs the
                            // registration events to Facebook and Firebase.
                            if (is_new == 1) {
                                FacebookPlugin.getInstance().logEvent(context, "fb_mobile_complete_registration");
                                Bundle new_bundle = new Bundle();
                                new_bundle.putString("UserId", userId);
                                FirebasePlugin.getInstance().logEvent(TzService.getInstance().context, "complete_registration", new_bundle);
                            }
                            // Global is filled before realName runs, so the later steps read this
                            // user's token and id.
                            Global.getInstance().setIs_new(is_new);
                            Global.getInstance().setToken(token);
                            Global.getInstance().setUser_id(userId);
                            Global.getInstance().setNick(nick);
                            Global.getInstance().setUserName(user_name);
                            // Reports code 31 after a parsed success; the failure path reports 32.
                            SDKInfo.sdkLog(context, 31, "");
                            if ("phone".equals(sdk)) {
                                // realName 不保存手机登录的账号，在此保存
                                LoginInfo loginInfo = new LoginInfo();
                                loginInfo.setUser_id(userId);
                                loginInfo.setToken(token);
                                loginInfo.setSdk(sdk);
                                loginInfo.setUsername(user_name);
                                loginInfo.setNick(nick);
                                // The saved record is stamped with the current time in
                                // milliseconds.
                                loginInfo.setLogin_time(System.currentTimeMillis());
                                UserDbHelper.getInstance().saveData(loginInfo);
                            }
                            // A LoginView is created only to run realName with the login type and
                            // password.
                            new LoginView(context).realName(sdk, pwd);
                        } catch (JSONException e) {
                            // On a parse error the dialog is already closed and the user gets no
                            // toast.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        SDKInfo.sdkLog(context, 32, "");
                        ToastUtil.toastLongMessage(context, msg);
                        closeDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Called from setUp during construction, after context and activity are assigned.
     */
    protected abstract void init(Context context);

    public abstract void bindView();

    public abstract void setListener();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void setFind();
}
