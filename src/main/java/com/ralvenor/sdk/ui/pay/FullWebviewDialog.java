/*
 * Shows a full-screen dialog that hosts a web view for the pay page, with a progress dialog shown
 * while pages load. loadCallback links the web view's load events to that progress dialog. The web
 * view, its clients and the progress dialog exist only after onCreate runs on the first show(), so
 * setPayUrl and addJavascript act only after that. When a title is given, the back key and the
 * close icon open a confirm alert instead of closing the dialog directly.
 */
package com.ralvenor.sdk.ui.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.base.view.ProgressDialog;
import com.ralvenor.sdk.base.view.webview.SdkWebCallback;
import com.ralvenor.sdk.base.view.webview.SdkWebChromeClient;
import com.ralvenor.sdk.base.view.webview.SdkWebveiwClient;
import com.ralvenor.sdk.base.view.webview.WebViewBase;
import com.ralvenor.sdk.ui.view.MyImageView;

public class FullWebviewDialog extends Dialog {
    private WebViewBase mWebView;
    private Context mContext;
    private SdkWebveiwClient mWebClient;
    private ProgressDialog mProgressDialog;
    private MyImageView backImg;

    private SdkWebChromeClient mWebChromeClient;

    private String mTitle;
    private String mCancel;
    private String mConfirm;

    /**
     * With this constructor mTitle stays null, so back and cancleDialog dismiss the dialog at
     * once.
     */
    public FullWebviewDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * title is the message of the confirm alert. The cancel label closes both the alert and this
     * dialog; the confirm label closes only the alert.
     */
    public FullWebviewDialog(Context context,String title,String cancle,String confirm) {
        super(context);
        this.mContext = context;
        mTitle = title;
        mCancel = cancle;
        mConfirm = confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it. Resource ids are
        // resolved by name at run time.
        getContext().setTheme(FileUtil.getResIdFromFileName(this.mContext, "style", "ralvenor_Mdialog"));
        setContentView(FileUtil.getResIdFromFileName(this.mContext, "layout", "ralvenor_full_webview"));
        mWebView = findViewById(FileUtil.getResIdFromFileName(this.mContext, "id", "tz_webview"));
        backImg = findViewById(FileUtil.getResIdFromFileName(this.mContext, "id", "iv_back"));
        mWebClient = new SdkWebveiwClient(this.mContext,loadCallback);
        mWebChromeClient = new SdkWebChromeClient(this.mContext,loadCallback);
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // On API 28 and above, content is laid out into the display cutout and behind the system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flag);
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext, this);
        }
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleDialog();
            }
        });
    }

    /**
     * Before show() the web view is null, so no page loads. The progress dialog is also null then
     * and is not shown.
     */
    public void setPayUrl(String userUrl) {
        if(mWebView != null){
            mWebView.loadUrl(userUrl);
        }
        if(mProgressDialog != null && !mProgressDialog.isShowing()){
            mProgressDialog.show();
        }
    }

    /**
     * Called before setPayUrl in this flow, so the bridge is already registered when the first
     * page loads.
     */
    public void addJavascript(Object jsbridge, String name) {
        if(mWebView != null)
            mWebView.addJavascriptInterface(jsbridge, name);
    }

    /**
     * loadStart shows the spinner and loadFinish or loadError hides it. Progress updates are
     * ignored.
     */
    private SdkWebCallback loadCallback = new SdkWebCallback() {
        @Override
        public void loadStart(String url) {
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        public void loading(int progress) {

        }

        @Override
        public void loadFinish() {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The error message is toasted in finally, so it appears even if the dismiss throws.
        @Override
        public void loadError(String errorMsg) {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ToastUtil.toastLongMessage(mContext, errorMsg);
            }
        }
    };

    /**
     * With no title, the default behavior applies. Otherwise the first back press opens the
     * confirm alert and is consumed; repeats from a held key fall through to the default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (TextUtils.isEmpty(mTitle)) return super.onKeyDown(keyCode,event);

        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            cancleDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The alert cannot be dismissed by touching outside it or pressing back. The only ways out are
     * continuing the payment or leaving the whole pay dialog.
     */
    public void cancleDialog(){
        if (TextUtils.isEmpty(mTitle)){
            this.dismiss();
        }else {
            new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                    .setMessage(mTitle)
                    .setCancelable(false)
                    .setPositiveButton(mConfirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setNegativeButton(mCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    FullWebviewDialog.this.dismiss();
                }
            }).show();
        }
    }
}
