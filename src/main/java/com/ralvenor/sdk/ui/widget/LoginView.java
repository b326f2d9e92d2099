/*
 * Shows the SDK's login screen and runs every login flow started from it: account and password,
 * visitor, Facebook and Google. bindView picks a portrait or landscape layout, looks up the
 * controls, and shows or hides the optional entries using string resources, manifest meta-data and
 * flags held in Global. setListener wires each control. All four flows post to TzApi.LOGIN_URL
 * and, on success, copy the returned token, user id, nickname and name into Global before calling
 * realName. realName then fetches account details from TzApi.API_INFO, saves a LoginInfo record
 * through UserDbHelper, and hands the raw response to AutoLoginDialog when TzService holds a login
 * callback. The listeners, onStart and setEditUser all use fields that bindView fills, so bindView
 * has to run before them.
 */
package com.ralvenor.sdk.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.interfaces.IError;
import com.ralvenor.sdk.base.listener.PublicResultListener;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.base.utils.NetWorkUtils;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.http.callback.LoginCallBack;
import com.ralvenor.sdk.plugin.FacebookPlugin;
import com.ralvenor.sdk.plugin.FirebasePlugin;
import com.ralvenor.sdk.plugin.GoogleLoginPlugin;
import com.ralvenor.sdk.ui.base.BaseView;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.AutoLoginDialog;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.ui.view.MyButton;
import com.ralvenor.sdk.ui.view.MyImageView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;
import com.ralvenor.sdk.utils.OtherUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields context, activity, bundle and showInMiddle, and the methods getResId, show, hide,
 * showDialog and closeDialog, are not declared here, so they come from BaseView; every resource id
 * in this class is resolved by name at runtime through getResId rather than through generated R
 * constants.
 */
public class LoginView extends BaseView {

    private MyButton tvUsernameRegister;
    private ImageView ivClear;
    private ImageView iv_back;
    private LinearLayout liVisitor;
    private TextView findPwd;
    private LinearLayout liPhoneLogin;
    private LinearLayout li_google_login;
    private MyImageView iv_visitor,iv_fb,iv_google;
    private MyButton btnLoginMain, google_login_btn;
    private EditText editUser, editPassword;
    private ImageButton pwd_hide;
    private LinearLayout li_pwd;
    /**
     * True while the password field is masked. It starts true to match the
     * PasswordTransformationMethod that bindView installs, and the pwd_hide listener flips it
     * after every tap so that the field and the icon stay in step.
     */
    private boolean pwdHide = true;
    /**
     * Read again from the view's bundle in each onStart call, so its value only reflects the
     * bundle of the most recent start.
     */
    private boolean isBackHide = false;
    private LinearLayout li_other_login, li_login_fb;
    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Left empty; the controls are looked up in bindView instead.
     */
    @Override
    protected void init(Context context) {

    }

    /**
     * Prefills the username and clears the password, so that text typed earlier is never paired
     * with a different account. This dereferences the fields set in bindView, so it cannot be
     * called before the view is bound.
     */
    public void setEditUser(String user) {
        editUser.setText(user);
        editPassword.setText("");
    }

    @Override
    public void bindView() {
        // Both layouts are inflated into this view and must define every id looked up below. Any
        // id missing from the chosen layout makes findViewById return null, and the next
        // setVisibility or setOnClickListener call on that field throws.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_login_main_portrait"), this);
        } else {
            showInMiddle = LayoutInflater.from(context).inflate(getResId("layout", "ralvenor_login_main"), this);
        }
        tvUsernameRegister = findViewById(getResId("id", "tv_username_register"));
        ivClear = findViewById(getResId("id", "iv_clear"));
        iv_back = findViewById(getResId("id", "iv_back"));
        liVisitor = findViewById(getResId("id", "li_visitor"));
        findPwd = findViewById(getResId("id", "find_pwd"));
        liPhoneLogin = findViewById(getResId("id", "li_phone_login"));
        li_google_login = findViewById(getResId("id", "li_google_login"));
        iv_visitor = findViewById(getResId("id", "image_visitor"));
        iv_fb = findViewById(getResId("id", "image_fb"));
        iv_google = findViewById(getResId("id", "image_google"));
        btnLoginMain = findViewById(getResId("id", "tz_login_main"));
        editUser = findViewById(getResId("id", "edit_user"));
        editPassword = findViewById(getResId("id", "edit_pwd"));
        // Masks the password from the start, which matches the initial true value of pwdHide;
        // changing either one alone would reverse the meaning of the toggle.
        editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pwd_hide = findViewById(getResId("id", "pwd_hide"));
        li_pwd = findViewById(getResId("id", "li_pwd"));
        li_other_login = findViewById(getResId("id", "li_other_login"));
        li_login_fb = findViewById(getResId("id", "li_login_fb"));
        google_login_btn = findViewById(getResId("id", "google_login_btn"));
        // The flag is a string resource resolved by file name. Only the exact text "true" shows
        // the visitor row, so "TRUE" or "1" hide it.
        String speed_game = getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_speed_game"));
        // The visibility set here does not last: the no_account check at the end of this method
        // runs afterwards and overwrites liVisitor's visibility in both of its branches.
        if (speed_game != null && speed_game.equals("true")) {
            liVisitor.setVisibility(View.VISIBLE);
        } else {
            liVisitor.setVisibility(GONE);
        }
        // The phone login row uses the same string-resource rule: only the exact text "true" makes
        // it visible.
        String phone_game = getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_phone_game"));
        if (phone_game != null && phone_game.equals("true")) {
            liPhoneLogin.setVisibility(View.VISIBLE);
        } else {
            liPhoneLogin.setVisibility(GONE);
        }
        // Only the value 1 from Global shows the Facebook row; 0 and every other value hide it.
        if (Global.getInstance().getLg_fb() == 1) {
            li_login_fb.setVisibility(View.VISIBLE);
        } else {
            li_login_fb.setVisibility(GONE);
        }
        // Google sign-in has two presentations, a prominent button and a small row. When lg_google
        // is 1, the IS_GOOGLE_RECOMMEND meta-data value "1" picks the button and any other value
        // picks the row, so exactly one of them is visible. When lg_google is not 1, both are
        // hidden.
        if (Global.getInstance().getLg_google() == 1) {
            if (FileUtil.getMetaData(context, "IS_GOOGLE_RECOMMEND").equals("1")) {
                google_login_btn.setVisibility(View.VISIBLE);
                li_google_login.setVisibility(View.GONE);
            } else {
                li_google_login.setVisibility(View.VISIBLE);
                google_login_btn.setVisibility(View.GONE);
            }

        } else {
            li_google_login.setVisibility(View.GONE);
            google_login_btn.setVisibility(View.GONE);
        }
        // This is the last write to liVisitor, so the Global no_account flag alone decides whether
        // the visitor entry is visible; for example, tz_speed_game "true" with no_account 0 still
        // leaves the row hidden.
        if (Global.getInstance().getNo_account() == 1) {
            liVisitor.setVisibility(View.VISIBLE);
        } else {
            liVisitor.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        // Swaps the background of the password container between a focused and an unfocused
        // drawable, so the highlight follows the keyboard focus.
        editPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    li_pwd.setBackground(getResources().getDrawable(getResId("drawable", "login_m_edit_sl")));
                } else {
                    li_pwd.setBackground(getResources().getDrawable(getResId("drawable", "login_m_edit_bg")));
                }
            }
        });
        // Closes the whole login flow. The registered callback receives onLoginCancel and is then
        // cleared to null, so a later tap cannot report a second cancel, and the log call runs
        // only when a callback existed. The login dialog is dismissed whether or not a callback
        // was present.
        ivClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginCallBack loginCallBack = TzService.getInstance().getLoginCall();
                if (loginCallBack != null) {
                    loginCallBack.onLoginCancel();
                    TzService.getInstance().setLoginCall(null);
                    SDKInfo.appLog(context, 160);
                }
                if (TzService.getInstance().loginDialog != null) {
                    TzService.getInstance().loginDialog.dialogDismiss();
                }
            }
        });
        // Each tap switches between showing the password as plain text and masking it, and swaps
        // the eye icon to match. For example, the first tap finds pwdHide true, reveals the text
        // and sets pwdHide to false.
        pwd_hide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwdHide) {
                    editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwd_hide.setBackground(getResources().getDrawable(getResId("drawable", "login_pwd_show")));
                } else {
                    editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwd_hide.setBackground(getResources().getDrawable(getResId("drawable", "login_pwd_hide")));
                }
                pwdHide = !pwdHide;
            }
        });
        // Navigation back is delegated entirely to MiddleManager, which decides which view comes
        // back.
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MiddleManager.getInstance().goBack();
            }
        });
        // Visitor login needs no credentials: it sends sdk "account_nap" with ext "nap" and fills
        // create_unique from OtherUtils.getAdId, where the other flows leave create_unique empty.
        // onFastClick is empty, so clicks that the listener treats as fast do nothing.
        iv_visitor.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                SDKInfo.sdkLog(context, 9, "");
                // The request is built and sent on a new worker thread, so the click handler
                // returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Every login flow sends the same keys; only sdk, uid, token, ext and
                        // create_unique differ between them. AppUtil.createLinkStringByGet turns
                        // the map into the request body string.
                        Map<String, Object> parameter = new HashMap<String, Object>();
                        parameter.put("sdk", "account_nap");
                        parameter.put("app_id", Global.getInstance().getAppId());
                        parameter.put("channel_id", Global.getInstance().getChannel_id());
                        parameter.put("ext", "nap");
                        parameter.put("imei_idfa", OtherUtils.getIMEI(context));
                        parameter.put("phone_model", Global.getInstance().getPhoneModel());
                        parameter.put("sys_ver", Global.getInstance().getSysVer());
                        parameter.put("platform", "android");
                        parameter.put("ad_id", "");
                        parameter.put("create_unique", OtherUtils.getAdId(context));
                        parameter.put("system", "");
                        parameter.put("network", NetWorkUtils.getAPNType(context));
                        parameter.put("uuid", OtherUtils.getUuid(context));
                        SDKInfo.sdkLog(context, 824, "");
                        HttpRequest.sendPost(TzApi.LOGIN_URL, AppUtil.createLinkStringByGet(parameter), new CallBackUtil() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // data.token and data.user_id are read with getString, so a
                                    // response without data, token or user_id throws
                                    // JSONException. That exception is only printed: Global stays
                                    // unchanged, closeDialog is skipped and realName never runs.
                                    // The optJSONObject calls reach the same data object that the
                                    // getJSONObject calls have already found, and they default
                                    // is_new to 0 and nick and name to "".
                                    JSONObject jsonObject = new JSONObject(response);
                                    String token = jsonObject.getJSONObject("data").getString("token");
                                    String userId = jsonObject.getJSONObject("data").getString("user_id");
                                    int is_new = jsonObject.optJSONObject("data").optInt("is_new");
                                    String nick = jsonObject.optJSONObject("data").optString("nick");
                                    String user_name = jsonObject.optJSONObject("data").optString("name");
                                    // An is_new value of 1 sends a registration event to both
                                    // Facebook and Firebase. The Firebase event carries the user
                                    // id and uses TzService's context, not this view's.
                                    if (is_new == 1) {
                                        FacebookPlugin.getInstance().logEvent(context, "fb_mobile_complete_registration");
                                        Bundle new_bundle = new Bundle();
                                        new_bundle.putString("UserId", userId);
                                        FirebasePlugin.getInstance().logEvent(TzService.getInstance().context, "complete_registration", new_bundle);
                                    }
                                    // Global has to be filled before realName, because realName
                                    // reads user_id and token back from Global to build its own
                                    // request.
                                    Global.getInstance().setIs_new(is_new);
                                    Global.getInstance().setToken(token);
                                    Global.getInstance().setUser_id(userId);
                                    Global.getInstance().setNick(nick);
                                    Global.getInstance().setUserName(user_name);
                                    SDKInfo.sdkLog(context, 31, "");
                                    SDKInfo.sdkLog(context, 825, "");
                                    // The dialog is closed before the second request starts.
                                    // realName later dismisses TzService's login dialog once the
                                    // account details have been processed.
                                    closeDialog();
                                    realName("account_nap", "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                SDKInfo.sdkLog(context, 32, "");
                                SDKInfo.sdkLog(context, 826, "");
                                ToastUtil.toastLongMessage(activity, message);
                                closeDialog();
                            }
                        });
                    }
                }).start();
            }

            @Override
            protected void onFastClick() {

            }
        });

        // Registration opens LoginVisitorView with isSpeed set to false.
        tvUsernameRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKInfo.sdkLog(context, 8, "");
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSpeed", false);
                MiddleManager.getInstance().changeUI(LoginVisitorView.class, bundle);
            }
        });
        // Opens LoginPwdView for password recovery after logging the event.
        findPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKInfo.sdkLog(context, 7, "");
                MiddleManager.getInstance().changeUI(LoginPwdView.class);
            }
        });
        // The 1000 passed here is the CustomClickListener argument, and it is the same one used
        // for both Google entries below; the visitor and Facebook listeners use the no-argument
        // constructor instead.
        liPhoneLogin.setOnClickListener(new CustomClickListener(1000) {
            @Override
            protected void onSingleClick(View v) {
                SDKInfo.sdkLog(context, 6, "");
                MiddleManager.getInstance().changeUI(LoginPhoneView.class);
            }

            @Override
            protected void onFastClick() {

            }
        });
        // The small Google row and the large Google button run the same handler with the same log
        // code, and bindView makes at most one of them visible.
        iv_google.setOnClickListener(new CustomClickListener(1000) {
            @Override
            protected void onFastClick() {

            }

            @Override
            protected void onSingleClick(View v) {
                SDKInfo.sdkLog(context, 995, "");
                googleLogin();
            }

        });
        google_login_btn.setOnClickListener(new CustomClickListener(1000) {
            @Override
            protected void onSingleClick(View v) {
                SDKInfo.sdkLog(context, 995, "");
                googleLogin();
            }

            @Override
            protected void onFastClick() {

            }
        });
        // Account login checks the inputs on the UI thread and returns after the first failed
        // check, with a toast that explains it; only input that passes every check leads to a
        // request.
        btnLoginMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String username = editUser.getText().toString();
                final String pwd = editPassword.getText().toString();
                // The blank check trims the text, but the length check uses the untrimmed text.
                // For example, "abc" has length 3 and is rejected, "  ab  " has length 6 and
                // passes, and a 21-character name is rejected.
                if (username == null || username.trim().equals("")) {
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_input_account")));
                    return;
                } else {
                    if (username.length() > 20 || username.length() < 4) {
                        ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_account_format")));
                        return;
                    }
                }
                if (pwd == null || pwd.trim().equals("")) {
                    ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_input_password")));
                    return;
                } else {
                    // The password must be 6 to 20 characters, again counted before trimming. For
                    // example, "12345" is rejected and "123456" is accepted.
                    if (pwd.length() > 20 || pwd.length() < 6) {
                        ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_password_no_correct")));
                        return;
                    }
                }

                SDKInfo.sdkLog(context, 806, "");
                // showDialog runs here, before the worker thread starts. Both callback outcomes
                // call closeDialog, except when parsing the response throws.
                showDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> parameter = new HashMap<String, Object>();
                        // The typed username is sent as uid and the password under the token key;
                        // ext and create_unique stay empty for this flow.
                        parameter.put("sdk", "account");
                        parameter.put("app_id", Global.getInstance().getAppId());
                        parameter.put("channel_id", Global.getInstance().getChannel_id());
                        parameter.put("uid", username);
                        parameter.put("token", pwd);
                        parameter.put("ext", "");
                        parameter.put("imei_idfa", OtherUtils.getIMEI(context));
                        parameter.put("phone_model", Global.getInstance().getPhoneModel());
                        parameter.put("sys_ver", Global.getInstance().getSysVer());
                        parameter.put("platform", "android");
                        parameter.put("ad_id", "");
                        parameter.put("create_unique", "");
                        parameter.put("system", "");
                        parameter.put("network", NetWorkUtils.getAPNType(context));
                        parameter.put("uuid", OtherUtils.getUuid(context));
                        HttpRequest.sendPost(TzApi.LOGIN_URL, AppUtil.createLinkStringByGet(parameter), new CallBackUtil() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String token = jsonObject.getJSONObject("data").getString("token");
                                    String userId = jsonObject.getJSONObject("data").getString("user_id");
                                    int is_new = jsonObject.optJSONObject("data").optInt("is_new");
                                    String nick = jsonObject.optJSONObject("data").optString("nick");
                                    String user_name = jsonObject.optJSONObject("data").optString("name");
                                    if (is_new == 1) {
                                        FacebookPlugin.getInstance().logEvent(context, "fb_mobile_complete_registration");
                                        Bundle new_bundle = new Bundle();
                                        new_bundle.putString("UserId", userId);
                                        FirebasePlugin.getInstance().logEvent(TzService.getInstance().context, "complete_registration", new_bundle);
                                    }
                                    Global.getInstance().setIs_new(is_new);
                                    Global.getInstance().setToken(token);
                                    Global.getInstance().setUser_id(userId);
                                    Global.getInstance().setNick(nick);
                                    Global.getInstance().setUserName(user_name);
                                    SDKInfo.sdkLog(context, 31, "");
                                    SDKInfo.sdkLog(context, 993, "");
                                    closeDialog();
                                    // The plain password is passed on to realName, and the
                                    // "account" branch there writes it into the saved LoginInfo.
                                    realName("account", pwd);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                SDKInfo.sdkLog(context, 32, "");
                                SDKInfo.sdkLog(context, 994, "");
                                // The codes -3004 and -3009 and every other code all toast the
                                // server message. The only difference is that those two use the
                                // view's context, while all other codes use the activity.
                                if (code == -3004) {
                                    ToastUtil.toastLongMessage(context, message);

                                } else if (code == -3009) {
                                    ToastUtil.toastLongMessage(context, message);
                                } else {
                                    ToastUtil.toastLongMessage(activity, message);
                                }
                                closeDialog();
                            }
                        });
                    }
                }).start();
            }
        });
        // Facebook login first runs the Facebook sign-in through FacebookPlugin, using the
        // activity. Only onSuccess goes on to contact the login server, with the Facebook token
        // taken from the returned bundle.
        iv_fb.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                SDKInfo.sdkLog(context, 908, "");
                FacebookPlugin.getInstance().login(activity, new PublicResultListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, Object> parameter = new HashMap<String, Object>();
                                parameter.put("sdk", "facebook");
                                parameter.put("app_id", Global.getInstance().getAppId());
                                parameter.put("channel_id", Global.getInstance().getChannel_id());
                                parameter.put("uid", "");
                                // The token comes from the bundle parameter of onSuccess, captured
                                // by the runnable; that name hides the view's own bundle field
                                // inside this callback.
                                parameter.put("token", bundle.getString("token"));
                                parameter.put("ext", "");
                                parameter.put("imei_idfa", OtherUtils.getIMEI(context));
                                parameter.put("phone_model", Global.getInstance().getPhoneModel());
                                parameter.put("sys_ver", Global.getInstance().getSysVer());
                                parameter.put("platform", "android");
                                parameter.put("ad_id", "");
                                parameter.put("create_unique", "");
                                parameter.put("system", "");
                                parameter.put("network", NetWorkUtils.getAPNType(context));
                                parameter.put("uuid", OtherUtils.getUuid(context));
                                HttpRequest.sendPost(TzApi.LOGIN_URL, AppUtil.createLinkStringByGet(parameter), new CallBackUtil() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // This parsing matches the account and visitor flows:
                                            // a missing data, token or user_id is printed and
                                            // stops the flow without calling closeDialog or
                                            // realName.
                                            JSONObject jsonObject = new JSONObject(response);
                                            String token = jsonObject.getJSONObject("data").getString("token");
                                            String userId = jsonObject.getJSONObject("data").getString("user_id");
                                            int is_new = jsonObject.optJSONObject("data").optInt("is_new");
                                            String nick = jsonObject.optJSONObject("data").optString("nick");
                                            String user_name = jsonObject.optJSONObject("data").optString("name");
                                            if (is_new == 1) {
                                                FacebookPlugin.getInstance().logEvent(context, "fb_mobile_complete_registration");
                                                Bundle new_bundle = new Bundle();
                                                new_bundle.putString("UserId", userId);
                                                FirebasePlugin.getInstance().logEvent(TzService.getInstance().context, "complete_registration", new_bundle);
                                            }
                                            Global.getInstance().setIs_new(is_new);
                                            Global.getInstance().setToken(token);
                                            Global.getInstance().setUser_id(userId);
                                            Global.getInstance().setNick(nick);
                                            Global.getInstance().setUserName(user_name);
                                            SDKInfo.sdkLog(context, 31, "");
                                            // After the shared success log, this flow writes its
                                            // own log code and then continues into realName with
                                            // sdk "facebook" and no password.
                                            SDKInfo.sdkLog(context, 909, "");
                                            closeDialog();
                                            realName("facebook", "");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code, String message) {
                                        SDKInfo.sdkLog(context, 32, "");
                                        SDKInfo.sdkLog(context, 910, "");
                                        ToastUtil.toastLongMessage(activity, message);
                                        closeDialog();
                                    }
                                });

                            }
                        }).start();

                    }

                    @Override
                    public void onFail(int code, String message) {
                        // Only the cancel and fail codes from IError produce a toast and a log
                        // entry; any other code from the plugin is ignored without feedback.
                        if (code == IError.FACEBOOK_LOGIN_CANCEL) {
                            ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_login_cancel")));
                            SDKInfo.sdkLog(context, 911, "");
                        } else if (code == IError.FACEBOOK_LOGIN_FAILD) {
                            ToastUtil.toastLongMessage(context, getResources().getString(getResId("string", "tz_login_fail")));
                            SDKInfo.sdkLog(context, 910, "");
                        }
                    }
                });
            }

            @Override
            protected void onFastClick() {

            }
        });
    }

    @Override
    public void onStart() {
        show();
        isBackHide = bundle.getBoolean("isBackHide", false);
        if (isBackHide) {
            iv_back.setVisibility(GONE);
            ivClear.setVisibility(GONE);
        } else {
            iv_back.setVisibility(VISIBLE);
            if (Global.getInstance().isFirstLogin()) {
                ivClear.setVisibility(VISIBLE);
            } else {
                ivClear.setVisibility(GONE);
            }
        }
        SDKInfo.sdkLog(context, 805, "");
    }

    /**
     * Only hides the view; it does not cancel requests that are already running or clear any login
     * state.
     */
    @Override
    public void onStop() {
        hide();
    }


    /**
     * realName is the second stage of every successful login. It reads user_id and token from
     * Global, so it must be called after the login response has been stored there. It refreshes
     * the nickname, name, phone details and registration sdk in Global, turns auto-login on, saves
     * a LoginInfo for the known sdk names, and then hands off to AutoLoginDialog and dismisses the
     * login dialog.
     */
    public void realName(final String sdk, final String pwd) {
        SDKInfo.sdkLog(context, 40, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> para = new HashMap<String, Object>();
                para.put("user_id", Global.getInstance().getUser_id());
                para.put("token", Global.getInstance().getToken());
                para.put("app_id", Global.getInstance().getAppId());
                para.put("channel_id", Global.getInstance().getChannel_id());
                HttpRequest.sendPost(TzApi.API_INFO, AppUtil.createLinkStringByGet(para), new CallBackUtil() {
                    @Override
                    public void onResponse(String response) {
                        SDKInfo.sdkLog(context, 41, "");
                        try {
                            // data is required, so a response without it throws and skips every
                            // step below. The remaining fields default to 0 or "" when they are
                            // absent.
                            JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                            int bind_phone = jsonObject.optInt("bind_phone");
                            String phone = jsonObject.optString("phone");
                            int bind_account = jsonObject.optInt("bind_account");
                            int bind_fb = jsonObject.optInt("bind_fb");
                            int bind_google = jsonObject.optInt("bind_google");
                            int reg_sdk_id = jsonObject.optInt("reg_sdk_id");

                            // This response uses user_name where the login response used name, and
                            // the values read here overwrite the nickname and name that the login
                            // step stored in Global.
                            String nick = jsonObject.optString("nick");
                            String user_name = jsonObject.optString("user_name");

                            Global.getInstance().setBind_phone(bind_phone);
                            Global.getInstance().setPhone(phone);
                            Global.getInstance().setReg_sdk_id(reg_sdk_id);
                            Global.getInstance().setNick(nick);
                            Global.getInstance().setUserName(user_name);
                            // Auto-login is enabled as soon as the account details have been
                            // parsed, before the record is saved or any dialog is shown.
                            SDKInfo.setAutoLogin(context, true);
                            // The four branches build the same record and differ only in the sdk
                            // label; only "account" also stores a password. An sdk string outside
                            // these four saves nothing, while the steps after the branches still
                            // run. login_time is the wall-clock time in milliseconds.
                            if (sdk.equals("account_nap")) {
                                LoginInfo loginInfo = new LoginInfo();
                                // The username is read back from Global, which the setUserName
                                // call above has just filled from this response's user_name.
                                loginInfo.setUsername(Global.getInstance().getUserName());
                                loginInfo.setToken(Global.getInstance().getToken());
                                loginInfo.setSdk("account_nap");
                                loginInfo.setIsAccount(bind_account);
                                loginInfo.setIsFB(bind_fb);
                                loginInfo.setIsGoogle(bind_google);
                                loginInfo.setNick(nick);
                                loginInfo.setUser_id(Global.getInstance().getUser_id());
                                loginInfo.setLogin_time(System.currentTimeMillis());
                                UserDbHelper.getInstance().saveData(loginInfo);
                            } else if (sdk.equals("account")) {

                                LoginInfo loginInfo = new LoginInfo();
                                loginInfo.setUsername(Global.getInstance().getUserName());
                                // The account branch is the only one that records a password: the
                                // value typed on this screen and passed in through realName.
                                loginInfo.setPassword(pwd);
                                loginInfo.setToken(Global.getInstance().getToken());
                                loginInfo.setSdk("account");
                                loginInfo.setIsAccount(bind_account);
                                loginInfo.setIsFB(bind_fb);
                                loginInfo.setIsGoogle(bind_google);
                                loginInfo.setNick(nick);
                                loginInfo.setUser_id(Global.getInstance().getUser_id());
                                loginInfo.setLogin_time(System.currentTimeMillis());
                                UserDbHelper.getInstance().saveData(loginInfo);


                            } else if (sdk.equals("facebook")) {
                                LoginInfo loginInfo = new LoginInfo();
                                loginInfo.setUsername(Global.getInstance().getUserName());
                                loginInfo.setToken(Global.getInstance().getToken());
                                loginInfo.setSdk("facebook");
                                loginInfo.setIsAccount(bind_account);
                                loginInfo.setIsFB(bind_fb);
                                loginInfo.setIsGoogle(bind_google);
                                loginInfo.setNick(nick);
                                loginInfo.setUser_id(Global.getInstance().getUser_id());
                                loginInfo.setLogin_time(System.currentTimeMillis());
                                UserDbHelper.getInstance().saveData(loginInfo);
                            } else if (sdk.equals("google")) {
                                LoginInfo loginInfo = new LoginInfo();
                                loginInfo.setUsername(Global.getInstance().getUserName());
                                loginInfo.setToken(Global.getInstance().getToken());
                                loginInfo.setSdk("google");
                                loginInfo.setIsAccount(bind_account);
                                loginInfo.setIsFB(bind_fb);
                                loginInfo.setIsGoogle(bind_google);
                                loginInfo.setNick(nick);
                                loginInfo.setUser_id(Global.getInstance().getUser_id());
                                loginInfo.setLogin_time(System.currentTimeMillis());
                                UserDbHelper.getInstance().saveData(loginInfo);
                            }

                            // AutoLoginDialog receives the raw API_INFO response text. It is
                            // created only while TzService holds a login callback, so a cancel
                            // through ivClear, which clears that callback, stops it from
                            // appearing.
                            if (TzService.getInstance().getLoginCall() != null) {
                                new AutoLoginDialog(TzService.getInstance().activity, TzService.getInstance().getLoginCall(), response).show();
                            }
                            // The login dialog is dismissed after the record is saved, so the
                            // whole login UI closes only once both requests have succeeded.
                            if (TzService.getInstance().loginDialog != null) {
                                TzService.getInstance().loginDialog.dialogDismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        SDKInfo.sdkLog(context, 42, "");
                        ToastUtil.toastLongMessage(context, message);
                    }
                });
            }
        }).start();
    }

    /**
     * Mirrors the Facebook flow for Google sign-in. GoogleLoginPlugin signs in through the
     * activity, and its id_token is then posted to LOGIN_URL with sdk "google"; success continues
     * into realName("google", "").
     */
    private void googleLogin() {
        GoogleLoginPlugin.getInstance().login(activity, new PublicResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> parameter = new HashMap<String, Object>();
                        parameter.put("sdk", "google");
                        parameter.put("app_id", Global.getInstance().getAppId());
                        parameter.put("channel_id", Global.getInstance().getChannel_id());
                        parameter.put("uid", "");
                        // The Google flow reads id_token from the bundle, where the Facebook flow
                        // reads token; the plugin's bundle must use that key.
                        parameter.put("token", bundle.getString("id_token"));
                        parameter.put("ext", "");
                        parameter.put("imei_idfa", OtherUtils.getIMEI(context));
                        parameter.put("phone_model", Global.getInstance().getPhoneModel());
                        parameter.put("sys_ver", Global.getInstance().getSysVer());
                        parameter.put("platform", "android");
                        parameter.put("ad_id", "");
                        parameter.put("create_unique", "");
                        parameter.put("system", "");
                        parameter.put("network", NetWorkUtils.getAPNType(context));
                        parameter.put("uuid", OtherUtils.getUuid(context));
                        HttpRequest.sendPost(TzApi.LOGIN_URL, AppUtil.createLinkStringByGet(parameter), new CallBackUtil() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The parsing and the is_new event handling match the other
                                    // flows: a missing data, token or user_id is printed and stops
                                    // the flow without closing the dialog.
                                    JSONObject jsonObject = new JSONObject(response);
                                    String token = jsonObject.getJSONObject("data").getString("token");
                                    String userId = jsonObject.getJSONObject("data").getString("user_id");
                                    int is_new = jsonObject.optJSONObject("data").optInt("is_new");
                                    String nick = jsonObject.optJSONObject("data").optString("nick");
                                    String user_name = jsonObject.optJSONObject("data").optString("name");
                                    if (is_new == 1) {
                                        FacebookPlugin.getInstance().logEvent(context, "fb_mobile_complete_registration");
                                        Bundle new_bundle = new Bundle();
                                        new_bundle.putString("UserId", userId);
                                        FirebasePlugin.getInstance().logEvent(TzService.getInstance().context, "complete_registration", new_bundle);
                                    }

                                    Global.getInstance().setIs_new(is_new);
                                    Global.getInstance().setToken(token);
                                    Global.getInstance().setUser_id(userId);
                                    Global.getInstance().setNick(nick);
                                    Global.getInstance().setUserName(user_name);
                                    SDKInfo.sdkLog(context, 31, "");
                                    // After the shared success log, this flow writes its own log
                                    // code, closes the dialog and then fetches the account
                                    // details.
                                    SDKInfo.sdkLog(context, 996, "");
                                    closeDialog();
                                    realName("google", "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                SDKInfo.sdkLog(context, 32, "");
                                SDKInfo.sdkLog(context, 997, "");
                                ToastUtil.toastLongMessage(activity, message);
                                closeDialog();
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    /**
     * Left empty; this view looks up its controls in bindView.
     */
    @Override
    public void setFind() {

    }
}
