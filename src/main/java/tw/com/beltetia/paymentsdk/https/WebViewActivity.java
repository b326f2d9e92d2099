/*
 * Hosts a payment web page, loaded from PSDKActivity.url, under a dark bar with a close icon, and
 * reports the payment outcome back to the app that started it. onCreate shows a non-cancelable
 * loading dialog, builds the layout, configures the WebView and attaches a JavaScript bridge, page
 * clients and a close listener, each given this activity. When a new intent arrives whose data URI
 * has a "result" query parameter, that JSON is parsed and mapped to RESULT_OK or RESULT_CANCELED.
 * The activity then hands it to setPayResult and finishes. Every call to buildLayout replaces the
 * webView and closeButton fields with new views.
 */
package tw.com.beltetia.paymentsdk.https;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

import org.json.JSONObject;

import tw.com.beltetia.paymentsdk.PSDKActivity;

public class WebViewActivity extends Activity {

    private WebView webView; //WebView物件
    private ImageView closeButton; //關閉Button物件
    private ProgressDialog loadingDialog; //提示視窗物件

    /**
     * Builds a vertical layout with a wrap-height top bar holding the close icon at its end,
     * followed by the WebView. Because the fields are reassigned, any settings or listeners
     * applied to the old views do not carry over to the new ones.
     */
    private View buildLayout() {
        // 用程式設定方式做畫面元素強制判定大小
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout topLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Weight 0 keeps the bar at its wrapped height, while the WebView's weight of 1 takes all
        // remaining vertical space.
        topLayoutParams.weight = 0;
        topLayout.setLayoutParams(topLayoutParams);
        topLayout.setBackgroundColor(Color.parseColor("#111111"));
        closeButton = new ImageView(this);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButton.setLayoutParams(closeParams);
        closeButton.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
        int paddingDp = 14;
        // Converts 14 dp into pixels for the current screen density; at a density of 2.0 this
        // gives 28 px on each side, enlarging the icon's touch area.
        int paddingPixel = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());
        closeButton.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
        webView = new WebView(this);
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        webViewParams.weight = 1;
        webView.setLayoutParams(webViewParams);
        topLayout.addView(closeButton);
        mainLayout.addView(topLayout);
        mainLayout.addView(webView);
        return mainLayout;
    }

    //顯示讀取畫面
    public final void showLoadingDialog() {
        // The dialog is created lazily on the first call and reused afterwards, so repeated calls
        // never stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // 加入isFinishing()判斷，避免Activity結束時顯示視窗造成WindowLeaked
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public final void setPayResult(int resultCode, Intent data){
        // On API 19 and below the result is not passed through setResult. Instead, the Application
        // subclass must declare public fields named wvResult and dataSchema, because getField
        // finds only public fields. If they are absent, the exception is printed and no result is
        // recorded.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
        {
            try
            {
                Class appCls = this.getApplication().getClass();
                Field wvResult = appCls.getField("wvResult");
                Field dataSchema= appCls.getField("dataSchema");
                Object application = this.getApplication();

                wvResult.set(application ,resultCode);
                // Stores the raw JSON string carried in the "PaySdkResult" extra.
                dataSchema.set(application,data.getStringExtra("PaySdkResult"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            setResult(resultCode, data);
        }

    }

    public final void dismissLoadingDialog() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoadingDialog();
        // 用程式設定方式做畫面元素強制判定大小
         setContentView(buildLayout());
        // 只有可除錯的建置才開啟WebView除錯模式，可從Google Chrome來檢視網頁資料
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        WebSettings wSet = webView.getSettings();
        wSet.setSupportZoom(true); // 可多點觸控放大縮小，設定為false則禁止放大縮小
        wSet.setBuiltInZoomControls(true);//設置WebView使用內建的縮放機制
        wSet.setDisplayZoomControls(false); //不顯示縮放控制
        wSet.setUseWideViewPort(true); //設置此属性，可任意比例縮放
        wSet.setSupportMultipleWindows(true);//告知JavaScript在新的視窗開啟
        wSet.setLoadWithOverviewMode(true); // 縮放至螢幕的大小
        wSet.setJavaScriptEnabled(true);//設定 JavaScript 可用
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);
        wSet.setDomStorageEnabled(true);//設定使用 DOM storage API
        wSet.setAllowFileAccess(true);//設定可使用存取file

        // Page scripts reach the bridge object through the global name "jsInterface".
        webView.addJavascriptInterface(new MyJavaScript(this), "jsInterface");
        webView.setWebViewClient(new PayWebViewClient(this));
        webView.setWebChromeClient(new PayWebChromeClient(this));
        webView.loadUrl(PSDKActivity.url);
        closeButton.setOnClickListener(new CloseButtonListener(this));

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Apart from this call, the dialog opened in onCreate closes only through outside calls to
        // the public dismissLoadingDialog.
        dismissLoadingDialog();
        webView.destroy();
    }

  @Override
  protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      //重新建立畫面，舊的WebView釋放掉
      WebView oldWebView = webView;
      // The replacement view is assigned before the old WebView is destroyed, so the field never
      // refers to a destroyed instance. The new WebView gets no settings or URL, since both
      // branches finish the activity.
      setContentView(buildLayout());
      oldWebView.destroy();
      //1.確認CallBack是否為PSDK的呼叫後return頁面
      if (intent.getData() != null &&
              intent.getData().getQueryParameter("result") != null) {
          //1.1 取出結果,JSON格式
          String result = intent.getData().getQueryParameter("result");
          // If the JSON fails to parse, no result is set, but the activity still finishes below,
          // and the caller sees the default cancelled result.
          try {
              //1.2 字串轉JSON,後續判斷用
              JSONObject resultJson = new JSONObject(intent.getData().getQueryParameter("result"));
              //1.3 判斷回傳狀況
              int resultCode;
              Intent data;
              //1.3.1 成功代碼
              if(resultJson.optString("returnCode").equals("1") && resultJson.optString("payResult").equals("3")){
                  resultCode = Activity.RESULT_OK;
                  data = new Intent().putExtra("PaySdkResult",result);
              }else{
              //1.3.2 失敗代碼
                  resultCode = Activity.RESULT_CANCELED;
                  // Both branches pass the same raw string, so the calling app can inspect the
                  // details of a failure.
                  data = new Intent().putExtra("PaySdkResult",result);
              }
              //1.4 返回APP
              this.setPayResult(resultCode, data);

          } catch (Exception e) {
              e.printStackTrace();
          }

          finish();

      } else {
          //沒有回傳結果時直接結束
          finish();
      }
  }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
