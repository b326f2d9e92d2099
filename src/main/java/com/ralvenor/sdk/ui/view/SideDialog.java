/*
 * Shows a left-anchored, full-screen dialog whose WebView loads either the FB page or the Xfq page
 * from Global, with account and device values added as query parameters. It also exposes the
 * JiaoHu bridge to that page under the name "android", so the page can close the dialog, log out,
 * update the stored account, start a Facebook login or share, and open links. The constructor
 * picks a portrait or landscape layout and configures the WebView. setState must run before show
 * to choose the page and size the panel. show builds the URL and posts the load behind a
 * SmallDialog loading indicator, which onPageFinished or the page's "dismiss" call closes. dismiss
 * clears web_view, and the posted load and the Facebook callbacks check it before touching the
 * page.
 */
package com.ralvenor.sdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ralvenor.sdk.IxleRexApplication;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.interfaces.IError;
import com.ralvenor.sdk.base.listener.PublicResultListener;
import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.dao.UserDbHelper;
import com.ralvenor.sdk.dao.db.LoginInfo;
import com.ralvenor.sdk.plugin.FacebookPlugin;
import com.ralvenor.sdk.ui.activity.XieyiActivity;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.utils.OtherUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SideDialog extends Dialog {
	private RelativeLayout rl_webview, rl_dismiss;
	private View view_white;
	private Context context;
	/**
	 * Defaults to empty, so without setState the show method takes its final branch and isOwnPage
	 * compares against the Xfq URL.
	 */
	private String state = "";
	private String role_id = "";
	private int page_item = 0;
	private WebView web_view;
	private static final int VERSION = 1;
	/**
	 * Loading indicator created lazily in the posted load and reused on later shows; it is closed
	 * by onPageFinished or by uniformInterface with do_type "dismiss".
	 */
	protected SmallDialog dialog;
	/**
	 * Set only by the Activity constructor; fb_fx passes it to FacebookPlugin and runs its
	 * callback on it, so sharing needs that constructor.
	 */
	private Activity activity;

	public SideDialog(Activity context) {
		super(context, FileUtil.getResIdFromFileName(context, "style", "AutoLoginDialog"));
		this.context = context;
		this.activity = context;
		initView();
	}



	/**
	 * Leaves activity null; fbBind and fbZx still cast context to Activity, so they also require
	 * an Activity here.
	 */
	public SideDialog(Context context) {
		super(context, FileUtil.getResIdFromFileName(context, "style", "AutoLoginDialog"));
		this.context = context;
		initView();
	}

	/**
	 * Only "RoundWindow" resizes the panel and only "FB" hides view_white; any other state just
	 * stores the values for show.
	 */
	public void setState(String state, String role_id, int page_item) {
		this.state = state;
		this.role_id = role_id;
		this.page_item = page_item;
		int oritation = context.getResources().getConfiguration().orientation;
		// Portrait scales the panel height from the screen width, e.g. width 1080 with Xfq 16 by 9
		// gives 1080*9/16 = 607 after integer division; -2/-2 hides view_white, and any other pair
		// leaves the layout untouched.
		if (state.equals("RoundWindow")) {
			if (oritation == Configuration.ORIENTATION_PORTRAIT) {
				if (Global.getInstance().getXfq_width() > 0
						&& Global.getInstance().getXfq_height() > 0) {
					int width = context.getResources().getDisplayMetrics().widthPixels;
					ViewGroup.LayoutParams layoutParams = rl_webview
							.getLayoutParams();
					layoutParams.height = width * Global.getInstance().getXfq_height()
							/ Global.getInstance().getXfq_width();
					rl_webview.setLayoutParams(layoutParams);
				} else if (Global.getInstance().getXfq_width() == -1
						&& Global.getInstance().getXfq_height() == -1) {
					// -1/-1 keeps the layout's own size
				} else if (Global.getInstance().getXfq_width() == -2
						&& Global.getInstance().getXfq_height() == -2) {
					view_white.setVisibility(View.GONE);
				}
			} else {
				if (Global.getInstance().getXfq_width() > 0
						&& Global.getInstance().getXfq_height() > 0) {
					int height = context.getResources().getDisplayMetrics().heightPixels;
					ViewGroup.LayoutParams layoutParams = rl_webview
							.getLayoutParams();
					// Landscape scales the width from the screen height instead, e.g. height 1080
					// with Xfq 4 by 3 gives 1080*4/3 = 1440; multiplying before dividing keeps the
					// integer result from truncating early.
					layoutParams.width = height * Global.getInstance().getXfq_width()
							/ Global.getInstance().getXfq_height();
					rl_webview.setLayoutParams(layoutParams);
				} else if (Global.getInstance().getXfq_width() == -1
						&& Global.getInstance().getXfq_height() == -1) {
					// -1/-1 keeps the layout's own size
				} else if (Global.getInstance().getXfq_width() == -2
						&& Global.getInstance().getXfq_height() == -2) {
					view_white.setVisibility(View.GONE);
				} else {
					int height = context.getResources().getDisplayMetrics().heightPixels;
					ViewGroup.LayoutParams layoutParams = rl_webview
							.getLayoutParams();
					// Fallback for any other landscape pair, e.g. height 750 gives 750*543/375 =
					// 1086 pixels wide.
					layoutParams.width = height * 543 / 375;
					rl_webview.setLayoutParams(layoutParams);
				}
			}
		}
		// Checked separately from the size logic, so the FB page hides view_white whatever the Xfq
		// dimensions are.
		if (state.equals("FB")) {
			view_white.setVisibility(View.GONE);
		}
	}

	/**
	 * Orientation is read once here, so the inflated layout does not follow later rotation; both
	 * layouts must provide the four ids looked up below.
	 */
	private void initView() {
		int oritation = context.getResources().getConfiguration().orientation;
		View view;
		if (oritation == Configuration.ORIENTATION_PORTRAIT) {
			view = LayoutInflater
					.from(context)
					.inflate(
							FileUtil.getResIdFromFileName(context, "layout", "ralvenor_side_round_dialog_portrait"),
							null);
		} else {
			view = LayoutInflater.from(context).inflate(
					FileUtil.getResIdFromFileName(context, "layout", "ralvenor_side_round_dialog"), null);
		}
		web_view = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "web_view"));
		rl_dismiss = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "rl_dismiss"));
		rl_webview = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "rl_webview"));
		view_white = view.findViewById(FileUtil.getResIdFromFileName(context, "id", "view_white"));
		web_view.setBackgroundColor(Color.TRANSPARENT);//设置背景色
		web_view.getBackground().setAlpha(0);//设置填充透明度 范围：0-255
		final WebSettings settings = web_view.getSettings();
		// No cache, so each show fetches the page fresh with the current query parameters.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		settings.setAllowContentAccess(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);//开启DOM storage API 功能
		settings.setSavePassword(false);//禁止保存密码
		settings.setSaveFormData(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setTextZoom(100);
		// Page scripts reach JiaoHu as window.android; those calls arrive on a WebView background
		// thread, not the UI thread.
		web_view.addJavascriptInterface(new JiaoHu(), "android");
		setContentView(view);
		getWindow().setGravity(Gravity.LEFT);
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawableResource(
				FileUtil.getResIdFromFileName(context, "color", "ralvenor_transparent"));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (getWindow() != null) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				getWindow().setAttributes(lp);
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}
		}
		// Returning true stops the WebView from navigating on its own; same-host http(s) pages are
		// loaded explicitly, and anything else goes to an external app, with a failed launch only
		// printed.
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isOwnPage(url)) {
					view.loadUrl(url);// 从旧的Url跳转到新的Url
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}


			// Closes the loading indicator on every finished page; the progress check only gates
			// the log line.
			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				if (view.getProgress() == 100) {
					Log.i("Tag", "页面加载完成");
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		rl_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Compares the link's host, ignoring case, with the host of the base URL for the current
	 * state, and also requires an http or https scheme. For example, an https base still accepts
	 * an http link on the same host, while a link on another host, an intent link, or an empty
	 * base or link gives false.
	 */
	private boolean isOwnPage(String url) {
		String base = state.equals("FB") ? Global.getInstance().getFbUrl() : Global.getInstance().getXfqUrl();
		if (TextUtils.isEmpty(base) || TextUtils.isEmpty(url)) {
			return false;
		}
		Uri target = Uri.parse(url);
		String host = Uri.parse(base).getHost();
		String scheme = target.getScheme();
		return host != null && host.equalsIgnoreCase(target.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}
	/**
	 * Every method below is callable from page script; each takes its arguments as a JSON string
	 * with the values under "param".
	 */
	public class JiaoHu {

		/**
		 * 土司
		 *
		 * @param msg
		 */
		@JavascriptInterface
		public void toast(String msg) {
			ToastUtil.toastLongMessage(context, msg);
		}


		/**
		 * 关闭
		 */
		@JavascriptInterface
		public void close() {
			dismiss();
		}

		/**
		 * 退出登录
		 **/
		@JavascriptInterface
		public void logout() {
			// Does nothing unless Global reports isLoginCut; otherwise it sets the login
			// constraint before closing and calling the log-out callback.
			if (Global.getInstance().isLoginCut()) {
				Global.getInstance().setLoginConstraint(true);
				dismiss();
				TzService.getInstance().getLogOutCall().onLogOut();
			}
		}

		/**
		 * 更新用户信息
		 */

		@JavascriptInterface
		public void updateUser(String str) {
			// Expects param.data with the int fields bind_account, bind_fb and bind_google plus
			// nick, user_name and user_id, and an optional param.password. Any missing required
			// key throws, which is caught, and then nothing is updated.
			try {
				JSONObject jsonObject = new JSONObject(str);
				JSONObject data_js = jsonObject.getJSONObject("param").getJSONObject("data");
				int account_state = data_js.getInt("bind_account") ;
				int fb_state =  data_js.getInt("bind_fb") ;
				int google_state = data_js.getInt("bind_google");
				String user_nick = data_js.getString("nick");
				String user_name = data_js.getString("user_name");
				String user_id = data_js.getString("user_id");
				String password = null;
				// optJSONObject cannot be null here because getJSONObject already found "param".
				if(jsonObject.optJSONObject("param").has("password")){
					password = jsonObject.optJSONObject("param").getString("password");
				}
				// Global's nick and user name change even when no stored row exists for user_id.
				Global.getInstance().setNick(user_nick);
				Global.getInstance().setUserName(user_name);
				{
					LoginInfo loginInfo = UserDbHelper.getInstance().getAccountData(user_id);
					if (loginInfo != null) {
						loginInfo.setIsAccount(account_state);
						loginInfo.setIsFB(fb_state);
						loginInfo.setIsGoogle(google_state);
						loginInfo.setNick(user_nick);
						loginInfo.setUsername(user_name);
						// An absent or empty password keeps the stored one.
						if(!TextUtils.isEmpty(password)){
							loginInfo.setPassword(password) ;
						}
						UserDbHelper.getInstance().saveData(loginInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		/**
		 * 统一h5交互函数
		 */
		@JavascriptInterface
		public void uniformInterface(String str) {
			try {
				JSONObject jsonObject = new JSONObject(str);
				// Only do_type "dismiss" is acted on; other values are parsed and ignored.
				String do_type = jsonObject.getJSONObject("param").getString("do_type");
				if (do_type.equals("dismiss")) { //关闭加载窗
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * fb 绑定
		 */
		@JavascriptInterface
		public void fbBind() {
			// On success the token is passed back through the page's fblogin function; a failed
			// login sends nothing to the page.
			FacebookPlugin.getInstance().login(context, new PublicResultListener() {
				@Override
				public void onSuccess(Bundle bundle) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (web_view != null) {
								web_view.loadUrl("javascript:fblogin('" + bundle.getString("token") + "')");
							}
						}
					});
				}

				@Override
				public void onFail(int code, String message) {

				}
			});
		}

		/**
		 * fb 登录，成功后把 token 交给页面的 fbzx
		 **/
		@JavascriptInterface
		public void fbZx() {
			// Same flow as fbBind, but the token goes to the page's fbzx function.
			FacebookPlugin.getInstance().login(context, new PublicResultListener() {
				@Override
				public void onSuccess(Bundle bundle) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (web_view != null) {
								web_view.loadUrl("javascript:fbzx('" + bundle.getString("token") + "')");
							}

						}
					});
				}

				@Override
				public void onFail(int code, String message) {

				}
			});
		}

		@JavascriptInterface
		public void kfWe(String jsonString){
			//在 XieyiActivity 中打开页面
			JSONObject jsonObject_kf = null;
			try {
				jsonObject_kf = new JSONObject(jsonString);
				String url = jsonObject_kf.getJSONObject("param").getString("u");
				Intent intent = new Intent(context, XieyiActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putBoolean("enter", false);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * fb 分享
		 */
		@JavascriptInterface
		public void fb_fx(String str) {
			// The result listener is registered through initShare before doShare below, so the
			// share outcome reaches it.
			FacebookPlugin.getInstance().initShare(activity, new PublicResultListener() {
				@Override
				public void onSuccess(Bundle bundle) {
					ToastUtil.toastLongMessage(activity, context.getResources().getString(
							FileUtil.getResIdFromFileName(context, "string", "tz_share_succeed")));
					//通知页面分享成功
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (web_view != null) {
								web_view.loadUrl("javascript:fbsharecallback('1')");
							}
						}
					});
				}

				@Override
				public void onFail(int code, String message) {
					// Only the cancel and fail codes show a toast; any other code is silent, and
					// the page gets no callback on failure.
					switch (code) {
						case IError.SHARE_CANCEL:
							ToastUtil.toastLongMessage(activity,
									context.getResources().getString(FileUtil
											.getResIdFromFileName(context, "string", "tz_share_cancel")));
							break;
						case IError.SHARE_FAILD:
							ToastUtil.toastLongMessage(activity,
									context.getResources().getString(FileUtil
											.getResIdFromFileName(context, "string", "tz_share_fail")));
							break;
					}
				}
			});
			try {
				JSONObject jsonObject = new JSONObject(str);
				// optString yields empty strings when u or t is missing, so the share still runs.
				String url = jsonObject.getJSONObject("param").optString("u");
				String quote = jsonObject.getJSONObject("param").optString("t");
				Bundle params = new Bundle();
				params.putString("url", url);
				params.putString("quote", quote);
				FacebookPlugin.getInstance().doShare(activity, 0, params);
				Log.v("ralvenorSdk", "u:" + url + "&t:" + quote);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 用外部应用打开页面传来的链接
		 */
		@JavascriptInterface
		public void fb_dz(String str) {
			try {
				JSONObject jsonObject = new JSONObject(str);
				String url = jsonObject.getJSONObject("param").getString("u");
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				context.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		/**
		 * 用外部应用打开页面传来的链接
		 */
		@JavascriptInterface
		public void fb_sq(String str) {
			try {
				JSONObject jsonObject = new JSONObject(str);
				String url = jsonObject.getJSONObject("param").getString("u");
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				context.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}

	@Override
	public void show() {
		// The window is shown before the URL is built. The FB page receives role_id but no
		// page_item; the other two branches build the same URL with page_item and no role_id.
		super.show();
		String url;
		if (state.equals("FB")) {
			url =Global.getInstance().getFbUrl()
					+ "?app_id=" + Global.getInstance().getAppId()
					+ "&channel_id=" + Global.getInstance().getChannel_id()
					+ "&user_id=" + Global.getInstance().getUser_id()
					+ "&user_token=" + Global.getInstance().getToken()
					+ "&role_id=" + role_id
					+ "&lg_type=" + IxleRexApplication.language
					+ "&uuid=" + OtherUtils.getUuid()
					+ "&imei_idfa=" +OtherUtils.getIMEI(IxleRexApplication.context);
		} else if (state.equals("RoundWindow")) {
			url = Global.getInstance().getXfqUrl() 
					+ "?app_id=" + Global.getInstance().getAppId()
					+ "&channel_id=" + Global.getInstance().getChannel_id()
					+ "&user_id=" + Global.getInstance().getUser_id()
					+ "&user_token=" + Global.getInstance().getToken()
					+ "&lg_type=" + IxleRexApplication.language
					+ "&uuid=" + OtherUtils.getUuid()
					+ "&imei_idfa=" + OtherUtils.getIMEI(IxleRexApplication.context)
					+ "&page_item=" + page_item;
		} else {
			url = Global.getInstance().getXfqUrl() + "?app_id=" + Global.getInstance().getAppId()
					+ "&channel_id=" + Global.getInstance().getChannel_id()
					+ "&user_id=" + Global.getInstance().getUser_id()
					+ "&user_token=" + Global.getInstance().getToken()
					+ "&lg_type=" + IxleRexApplication.language
					+ "&uuid=" + OtherUtils.getUuid()
					+ "&imei_idfa=" + OtherUtils.getIMEI(IxleRexApplication.context)
					+ "&page_item=" + page_item;
		}
		// the token is masked so it never reaches the log
		Log.v("ralvenorSdk", url.replaceAll("user_token=[^&]*", "user_token=***"));
		// The load is deferred to a later message on this thread's looper, so dismiss may already
		// have run; the null check below catches that.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// 弹窗已关闭（web_view 已置空）时不再加载
				if (web_view == null) {
					return;
				}
				if (dialog == null) {
					dialog = new SmallDialog(context,
							context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "please_wait")));
				}
				dialog.show();
				web_view.loadUrl(url);
			}
		});
	}

	@Override
	public void dismiss() {
		// After this, web_view is null, so a pending load, a late Facebook callback or a share
		// callback leaves the page alone; the instance cannot load a page again.
		super.dismiss();
		if (web_view != null) {
			web_view = null;
		}
	}

	@Override
	public void onBackPressed() {
		web_view.loadUrl("javascript:goback()");
	}


}
