/*
 * Login dialog that hosts the login pages inside its ii_middle layout through MiddleManager and
 * cannot be closed by the user directly. onCreate picks the first page from whether any accounts
 * are saved. dialogDismiss closes it and resets MiddleManager and the TzService login flag.
 */
package com.ralvenor.sdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.widget.LoginSelectView;
import com.ralvenor.sdk.ui.widget.LoginView;
import com.ralvenor.sdk.ui.widget.manager.MiddleManager;

/**
 * 登录弹窗：与 LoginActivity 相同的布局与首页规则，页面由 MiddleManager 切换
 */
public class LoginDialog extends Dialog {
    private Activity activity;

    public LoginDialog(Activity activity) {
        super(activity, FileUtil.getResIdFromFileName(activity, "style", "ralvenor_Mdialog"));
        this.activity = activity;
        // Neither back nor an outside touch closes it; back is routed to page navigation instead.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FileUtil.getResIdFromFileName(activity, "layout", "ralvenor_activity_login"));
        RelativeLayout ii_middle = findViewById(FileUtil.getResIdFromFileName(activity, "id", "ii_middle"));
        // The container must be given to MiddleManager before changeUI, since the pages are placed
        // into it.
        MiddleManager.getInstance().setMiddle(ii_middle);
        // 有保存的账号时先显示账号选择，否则显示账号登录
        if (UserDbHelper.getInstance().getListCount() > 0) {
            MiddleManager.getInstance().changeUI(LoginSelectView.class);
        } else {
            Bundle bundle = new Bundle();
            // Tells the first page to hide its back button, since there is no page to return to.
            bundle.putBoolean("isBackHide", true);
            MiddleManager.getInstance().changeUI(LoginView.class, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // 返回键只在页面间返回，不关闭登录
        MiddleManager.getInstance().goBack();
    }

    public void dialogDismiss() {
        if (isShowing()) {
            dismiss();
        }
        // The page stack and the login flag are reset even when the dialog was not showing.
        MiddleManager.getInstance().clear();
        TzService.getInstance().isLoginShow = false;
    }
}
