/*
 * Static Android helpers with no shared state: sorted, URL-encoded query strings, map and JSON
 * conversion, random letter strings, a language tag from the current locale, creating an object by
 * class name through its create method, dividing integer amounts by 100, relative-time text, and
 * opening a URL in an app that can handle it. User-visible text comes from string resources looked
 * up by name through FileUtil.getResIdFromFileName. Several methods catch failures and log or
 * print them instead of throwing.
 */
package com.ralvenor.sdk.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {
	
	/**
	 * Used with String.matches, so the whole text must be one optional minus followed by digits:
	 * "-250" passes, while "2.50", "+5" and "" do not.
	 */
	public static final String CURRENCY_FEN_REGEX = "\\-?[0-9]+";

	/**
	 * 拼接用&链接起来， 按key排序
	 * eg:a=b&c=d&e=f
	 * @param params 非空 
	 * @return
	 */
	 public static String createLinkStringByGet(Map<String, Object> params) {
	        // Sorting makes the result the same whatever the map's iteration order, and an empty
	        // map gives "". Only values are encoded; keys are appended as they are.
	        List<String> keys = new ArrayList<String>(params.keySet());
	        Collections.sort(keys);
	        String prestr = "";
	        for (int i = 0; i < keys.size(); i++) {
	            String key = keys.get(i);
	            String value = String.valueOf(params.get(key));
	            try {
					// Example: {b=2, a="x y"} gives "a=x+y&b=2", because URLEncoder turns the
					// space into "+" and a null value becomes the text "null".
					value = URLEncoder.encode(value,"UTF-8");
		            if (i == keys.size() - 1) {// 拼接时，不包括最后一个&字符
		                prestr = prestr + key + "=" + value;
		            } else {
		                prestr = prestr + key + "=" + value + "&";
		            }
				} catch (UnsupportedEncodingException e) {
					// If encoding fails, that key's pair is left out.
					e.printStackTrace();
				}
	        }
	        return prestr;
	    }
	
	
	
	/**
	 * 生成定长随机字符串，大小写字母混合
	 * 
	 * @param sLength 字符串长度
	 * @return
	 */
	public static String randomChar(int sLength) {
		// A zero or negative length gives "".
		String string = "";
		Random rd = new Random();
		for (int i = 0; i < sLength; i++) {
			// Each position picks upper or lower case with equal chance, then one of the 26 ASCII
			// letters of that case.
			int iRds = rd.nextInt(2);
			if (iRds % 2 == 0) {
				// 大写字母A-Z
				string += (char) ('A' + rd.nextInt(26));
			} else {
				// 小写字母a-z
				string += (char) ('a' + rd.nextInt(26));
			}
		}
		return string;
	}

	/**
	 * 获取语言
	 * 
	 * @param context
	 * @return
	 */
	public static String getcurlanguage(Context context) {
		// From API 24 the first locale in the configuration's list is used, and before that the
		// single configuration locale. A null locale gives "".
		Locale local = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			local = context.getResources().getConfiguration().getLocales().get(0);
		} else {
			local = context.getResources().getConfiguration().locale;
		}
		String language = "";
		if (local != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// From API 21 the script wins over the country, so zh-Hans-CN yields "zh-Hans" and
				// en-US yields "en-US". A bare language such as "fr" is returned alone.
				if (!TextUtils.isEmpty(local.getScript())) {// script不为空，返回如zh-Hans
					language = local.getLanguage() + "-" + local.getScript();
				} else if (!TextUtils.isEmpty(local.getCountry())) {// country不为空，返回如zh-CN
					language = local.getLanguage() + "-" + local.getCountry();
				} else {
					language = local.getLanguage();
				}
			} else {
				// Below API 21 the variant, not the country, is appended, so en-US yields just
				// "en".
				if (TextUtils.isEmpty(local.getVariant())) {// 不需要细化语言类别
					language = local.getLanguage();
				} else {
					language = local.getLanguage() + "-" + local.getVariant();
				}
			}
		}
		return language;
	}

	/**
	 * 根据类路径反射获取类的实例
	 *
	 * @param clsName
	 * @param tClass
	 * @return
	 */
	public static <T> T loadClass(String clsName, Class<T> tClass) {
		// Returns null when the class or its create method cannot be found, instantiated or
		// invoked. Success and failure are both logged through LogHelper.w.
		T t = null;
		try {
			Class<?> cls = Class.forName(clsName);
			Method method = cls.getMethod("create");
			// The class needs a no-argument constructor. create must be public because getMethod
			// only finds public methods, and it is called on the new instance with no arguments.
			Object instance = method.invoke(cls.newInstance());
			LogHelper.w("[Platform] " + clsName + " instance is completed");
			// A result of another type makes cast throw ClassCastException, which is not among the
			// caught exceptions and reaches the caller.
			t = tClass.cast(instance);
		} catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException
				| InvocationTargetException | InstantiationException e) {
			LogHelper.w("[Platform] " + clsName + " instance is failed");
		}
		return t;
	}

	
	/**
	 * 分转换为元
	 * 
	 * @return
	 */
	public static String changeF2Y(Context context, String value) {
		// Amounts are whole fen with an optional leading minus; any other text is refused and
		// gives "".
		if (!value.matches(CURRENCY_FEN_REGEX)) {
			ToastUtil.toastLongMessage(
					context,
					context.getResources().getString(
							FileUtil.getResIdFromFileName(context, "string" , "tz_jinrong_no")));
			return "";
		}
		// Exact BigDecimal division by 100: "12345" gives "123.45", "-5" gives "-0.05" and "100"
		// gives "1". Digits beyond the long range make Long.valueOf throw NumberFormatException.
		return BigDecimal.valueOf(Long.valueOf(value).longValue()).divide(new BigDecimal(100)).toString();
	}


	/**
	 * 将时间戳转换为相对时间描述
	 * 
	 * @param context
	 * @param time
	 * @return
	 */
	public static String friendlyTime(Context context, long time) {
		long nowTime = System.currentTimeMillis();

		// time is in milliseconds, like System.currentTimeMillis. Both sides are truncated to
		// whole seconds before subtracting.
		time = time / 1000;
		nowTime = nowTime / 1000;

		// Elapsed seconds are bucketed with integer division. 45 gives the within-time text alone,
		// 150 gives "2 " plus the minutes text, 7200 gives "2 " plus the hours text, and 172800
		// gives "2 " plus the days text.
		long between = (nowTime - time);

		if (between >= 0 && between < 60) {
			return context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_within_time"));
		} else if (between >= 60 && between < 3600) {
			return (between / 60) + " "
					+ context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_minutes_time"));
		} else if (between >= 3600 && between <= 86400) {
			return (between / 3600) + " "
					+ context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_hours_time"));
		} else if (between >= 86400) {
			return (between / 86400) + " "
					+ context.getResources().getString(FileUtil.getResIdFromFileName(context, "string", "tz_day_time"));
		}
		// Reached only when between is negative, that is, for a timestamp later than now.
		return null;
	}

	//将map转为json
	public static String mapToJson(HashMap<String, String> params){
		// Null or empty input gives "", not "{}".
		if (params == null || params.isEmpty()){
			return "";
		}
		Iterator<String> iterator = params.keySet().iterator();
		JSONObject json = new JSONObject();
	    while (iterator.hasNext()) {
	        try {
	            // next() sits inside the try, so a put that throws skips only that entry and the
	            // loop goes on.
	            String key = iterator.next();
	            String value = params.get(key);

	            json.put(key, value);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
		return json.toString();
	}
	
	
	//json转为hashmap
	public static HashMap<String, String> JsonToHashMap(String json) {
		// The map is never null. On a parse failure the entries already copied are returned, which
		// is an empty map when the text is not a JSON object.
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// Appending "" turns every value into text: numbers and booleans give their
				// literal text, and nested objects or arrays give their JSON text.
				data.put(key, jsonObject.get(key) + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(data);
	    return data;
	}
	
	
	//打开url对应的应用
	public static void handleAppUrl(Context context, String urlString ) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(urlString);
        intent.setData(content_url);
        // The resolver check comes first so startActivity is only called when some activity
        // matches; otherwise a short toast is shown.
        if (checkApkExist(context, intent)) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "app not found！", Toast.LENGTH_SHORT).show();
        }
	}
	
	
	 /**
     * 检查是否有可以处理该intent的应用
     * @param context
     * @param intent
     * @return
     */
    public static boolean checkApkExist(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

}
