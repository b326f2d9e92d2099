/*
 * Opens a full-screen web dialog on the cashier URL, adding the caller's JSON order fields and the
 * session values from Global as query parameters, and exposes a JavaScript bridge named
 * "CashierPayManager" to that page. When the page reports an order id through the bridge,
 * OrderCheck polls the order-info endpoint on a fixed delay until the order is paid or the retry
 * total from Global is exceeded. A paid order of at least 1 USD is reported to FacebookPlugin and
 * FirebasePlugin. One shared instance is reached through getInstance.
 */
package com.ralvenor.sdk.ui.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ralvenor.sdk.IxleRexApplication;
import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.base.utils.LogHelper;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.plugin.FacebookPlugin;
import com.ralvenor.sdk.plugin.FirebasePlugin;
import com.ralvenor.sdk.ui.service.TzService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CashierPayManager {

	/**
	 * Volatile so that an instance assigned inside the lock in create is visible to the unlocked
	 * null check in getInstance.
	 */
	private static volatile CashierPayManager sdkInstance;
	private static CashierPayManager create(){
		synchronized (CashierPayManager.class) {
			if (sdkInstance == null) {
				sdkInstance = new CashierPayManager();
			}
		}
		return sdkInstance;
	}
	/**
	 * Creation is lazy, and create checks for null again under the class lock, so concurrent first
	 * callers all get the same instance.
	 */
	public static CashierPayManager getInstance() {
		if (sdkInstance == null) {
			sdkInstance = create();
		}
		return sdkInstance;
	}

	/**
	 * postData is a JSON object whose entries become query parameters. If no cashier URL is set, a
	 * toast is shown and no dialog opens.
	 */
	public void otherPay(Context context, String postData){
		if(TextUtils.isEmpty(Global.getInstance().getCashierUrl())){
			ToastUtil.toastShortMessage(context,"cashier_url is null");
			return;
		}
		HashMap<String,String> map = AppUtil.JsonToHashMap(postData);
		// The prompt and button labels are looked up by resource name at run time. Note the
		// argument order below: "go back" becomes the dialog's cancel label and "continue" becomes
		// its confirm label.
		String text = context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "ralvenor_pay_cancel_tips"));
		String continuetxt = context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "ralvenor_continue_pay"));
		String cancletxt = context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "ralvenor_go_back"));

		// show() must come first, because the dialog builds its web view in onCreate; until then
		// addJavascript and setPayUrl do nothing.
		FullWebviewDialog dialog = new FullWebviewDialog(context,text,cancletxt,continuetxt);
		dialog.show();
		dialog.addJavascript(new JsObj(context,dialog),"CashierPayManager");
		try {
			// An IOException from building the URL is rethrown unchecked, so it reaches the caller
			// of otherPay.
			String url = buildPayUrl(context, map,Global.getInstance().getCashierUrl());
			dialog.setPayUrl(url);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The fixed keys are written after the caller's entries, so they replace any postData keys
	 * with the same name. tm is in Unix seconds, so 12345678 ms becomes "12345". If the URL
	 * already has a query string, the parameters are joined with "&" instead of "?".
	 */
	private static String buildPayUrl(Context context, HashMap<String, String> map, String url) throws IOException {
		if (TextUtils.isEmpty(url)){
			return "";
		}
		map.put("tm", System.currentTimeMillis() / 1000 +"");
		map.put("app_id", Global.getInstance().getAppId());
		map.put("channel_id",Global.getInstance().getChannel_id());
		map.put("user_id",Global.getInstance().getUser_id());
		map.put("token",Global.getInstance().getToken());
		map.put("pf_type","android");
		map.put("lg_type", IxleRexApplication.language);
		if (url.contains("?")){
			url += "&" + FileUtil.buildUrlParams(map);
		}else {
			url += "?" + FileUtil.buildUrlParams(map);
		}
		LogHelper.w("用户信息页面请求参数----->" + url);
		return url;
	}

	/**
	 * The page calls these methods through the WebView bridge, not on the UI thread. showToast
	 * casts mContext to Activity in order to post to the UI thread.
	 */
	public class JsObj{
		private FullWebviewDialog mDialog;
		private Context mContext;
		public JsObj(Context context,FullWebviewDialog dialog){
			mDialog = dialog;
			mContext = context;
		}
		@JavascriptInterface
		public void payClose(){
			if(mDialog != null)
				mDialog.dismiss();
		}


		@JavascriptInterface
		public void showToast(final String msg){
			if(mContext == null) return;
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.toastShortMessage(mContext,msg);
				}
			});

		}

		@JavascriptInterface
		public void payCancle(){
			if(mDialog != null)
				mDialog.cancleDialog();
		}

		/**
		 * Starts polling at attempt 0.
		 */
		@JavascriptInterface
		public void orderCheckJS(String pfOrderId){
			OrderCheck(pfOrderId,0);
		}

		/**
		 * Opens the string as a URI in any app that handles a browsable VIEW intent. If no app can
		 * take it, the exception is only printed.
		 */
		@JavascriptInterface
		public void appAction(String action){
			if(mContext == null) return;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(action));
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// 没有能打开这个地址的应用
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs attempts with count 0 through the retry total inclusive. Each attempt sends a request
	 * on a new thread; a failure, an unpaid result or a bad body schedules count+1 on the main
	 * looper after span seconds. For example, total 3 and span 5 gives attempts 0, 1, 2 and 3
	 * about 5 s apart, and the call with count 4 returns at once.
	 */
	public void OrderCheck(String pfOrderId,int count){
		Log.v("ralvenorSdk","第" + count + "次请求，订单号：" + pfOrderId);
		int razer_pay_retry_total = Global.getInstance().getRazer_pay_retry_total();
		int razer_pay_retry_span = Global.getInstance().getRazer_pay_retry_span();
		if(count > razer_pay_retry_total){

			return;
		}
		final int nextCount = count +1;
		Runnable runnable = ()->{
			Map<String, Object> params = new HashMap<>();
			params.put("order_id", pfOrderId);
			params.put("token",  Global.getInstance().getToken());
			params.put("user_id", Global.getInstance().getUser_id());
			params.put("channel_id",Global.getInstance().getChannel_id());
			params.put("app_id", Global.getInstance().getAppId());
			Log.v("ralvenorSdk",params.toString());
			// The request is a GET whose query string is built from params.
			HttpRequest.sendGet(TzApi.ORDER_INFO,  AppUtil.createLinkStringByGet(params), new CallBackUtil() {
				@Override
				public void onFailure(int code, String msg) {
					Log.v("ralvenorSdk",code + msg);
					new Handler(Looper.getMainLooper())
							.postDelayed(new Runnable() {
								@Override
								public void run() {
									OrderCheck(pfOrderId,nextCount);
								}
							}, razer_pay_retry_span * 1000);
				}

				@Override
				public void onResponse(String response) {
					Log.v("ralvenorSdk","成功" + response);
					try {
						JSONObject jo = new JSONObject(response);
						JSONObject data = jo.getJSONObject("data");
						// Later retries poll with this pf_order_id from the response, not with the
						// id passed in.
						final String order_id = data.optString("pf_order_id");
						String product_name = data.optString("product_name");
						final double usd_amount = data.optDouble("usd_amount",0);
						String currency_code = data.optString("currency_code");
						final int pay_finish = data.optInt("pay_finish",0);
						// A positive pay_finish ends polling. Events are sent only when usd_amount
						// is at least 1, so a paid 0.99 produces no report.
						if(pay_finish > 0){
							//支付成功
							//数据上报
							if(usd_amount >= 1){
								Log.v("ralvenorSdk","进行上报" + usd_amount);
								Bundle bundle = new Bundle();
								bundle.putString("price",usd_amount + "");
								bundle.putString("fb_currency", "USD");
								// The plugins get TzService's stored context, not the dialog's
								// context.
								FacebookPlugin.getInstance().logEvent(TzService.getInstance().context,"fb_mobile_add_to_wishlist", usd_amount,bundle);
								bundle = new Bundle();
								bundle.putString("UserId",String.valueOf(Global.getInstance().getUser_id()));
								bundle.putString("price",usd_amount + "");
								bundle.putString("currency", "USD");
								bundle.putDouble("value", usd_amount);
								FirebasePlugin.getInstance().logEvent(TzService.getInstance().context, "DPurchase", bundle);
							}
						}else{
							new Handler(Looper.getMainLooper())
									.postDelayed(new Runnable() {
										@Override
										public void run() {
											OrderCheck(order_id,nextCount);
										}
									}, razer_pay_retry_span * 1000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// 返回内容不对时和请求失败一样重试
						onFailure(0, e.getMessage());
					}
				}

			});

		};
		new Thread(runnable).start();

	}

}
