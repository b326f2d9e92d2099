/*
 * Shows a single update button whose tap sends the user to this app's store listing; the screen
 * reads no extras and does nothing when it starts.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralvenor.sdk.base.utils.AppUtil;

/**
 * 提示需要更新，按钮打开本包在应用商店的页面
 */
public class UpdateActivity extends BaseActivity {
    private View updateBtn;

    @Override
    public void initParam(Bundle bundle) {

    }

    @Override
    public int bindLayout() {
        return getResId("layout", "ralvenor_update");
    }

    @Override
    public void initView(View view) {
        updateBtn = findViewById(getResId("id", "update_btn"));
    }

    @Override
    public void setListener() {
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
            }
        });
    }

    /**
     * The store app when one handles market:// links, else the store's web page.
     */
    private void openStore() {
        String market = "market://details?id=" + getPackageName();
        // The check uses an intent built only for this test, and handleAppUrl then opens the same
        // link string.
        if (AppUtil.checkApkExist(this, new Intent(Intent.ACTION_VIEW, Uri.parse(market)))) {
            AppUtil.handleAppUrl(this, market);
        } else {
            AppUtil.handleAppUrl(this, "https://play.google.com/store/apps/details?id=" + getPackageName());
        }
    }

    @Override
    public void doBusiness(Context mContext) {

    }
}
