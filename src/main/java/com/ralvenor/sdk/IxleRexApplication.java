package com.ralvenor.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.listener.PublicResultListener;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.base.utils.ApplicationUtils;
import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.base.utils.LogHelper;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.plugin.AppsFlyerPlugin;
import com.ralvenor.sdk.plugin.FacebookPlugin;
import com.ralvenor.sdk.plugin.FirebasePlugin;
import com.ralvenor.sdk.plugin.GoogleLoginPlugin;
import com.ralvenor.sdk.plugin.GooglePayPlugin;
import com.ralvenor.sdk.plugin.MyCardPlugin;
import com.ralvenor.sdk.ui.service.TzService;

public class IxleRexApplication extends Application {

    public static Context context;
    public static String language;


    /**
     * Runs before onCreate, so the environment chosen here is in place before any plugin or
     * service below reads a TzApi URL.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The resource must hold an integer such as -1, 1 or 2. parseInt throws on any other text,
        // and that aborts startup.
        if (0!=FileUtil.getResIdFromFileName(this, "string", "tz_app_online")){
            //获取到配置的环境
            TzApi.setTest(Integer.parseInt(getResources().getString(FileUtil.getResIdFromFileName(this, "string", "tz_app_online"))));
        }else {
            // Without the resource, TzApi.test keeps its default of 1 and the production URLs are
            // used. The toast only reminds the packager.
            ToastUtil.toastLongMessage(base, "打包时请输入tz_app_online");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationUtils.init(this);
        context = getApplicationContext();
        //获取当前语言
        language = AppUtil.getcurlanguage(this);
        LogHelper.w("language ======== " + language);
        // Plugin singletons are created here, before Facebook and AppsFlyer are initialised below.
        initPlugin();
        FacebookPlugin.getInstance().init(this);
        GoogleLoginPlugin.getInstance().init(this);
        AppsFlyerPlugin.getInstance().init(getApplicationContext(), new PublicResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                /**
                 * AF 归因数据上报数据
                 */
                Global.getInstance().setAf_cd(bundle.getString("json_map"));
                // The attribution string is stored in Global before getTt is called.
                TzService tzService = TzService.getInstance();
                /**
                 * 上报AF归因数据
                 */
                tzService.getTt();
            }

            // Failures are ignored, so af_cd stays unset and getTt is not called.
            @Override
            public void onFail(int code, String message) {

            }
        });

    }

    private void initPlugin() {
        FirebasePlugin.getInstance();
        GoogleLoginPlugin.getInstance();
        GooglePayPlugin.getInstance();
        MyCardPlugin.getInstance();
        FacebookPlugin.getInstance();
        AppsFlyerPlugin.getInstance();

    }

}
