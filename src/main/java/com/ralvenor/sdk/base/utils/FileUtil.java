/*
 * Name-based lookups against the app's own package: resource ids through Resources.getIdentifier,
 * styleable arrays and indices through reflection on the generated R classes, manifest meta-data,
 * and the package name. It also joins a JSONObject or a map into an unencoded key=value&key=value
 * string. Failed lookups give 0, null or "" instead of throwing.
 */
package com.ralvenor.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FileUtil {

	public static int getResIdFromFileName(Context mContext, String fileType, String filename) {
		Resources resources = mContext.getResources();
		// getIdentifier returns 0 when no resource of that type and name exists, so callers
		// passing ("string", "tz_within_time") get 0 if that string is not defined.
		int resId = resources.getIdentifier(filename, fileType, getMyPackageName(mContext));
		return resId;
	}

	public static int[] getStyleableIntArray(Context context, String intArrayName) {
		try {
			// Returns the public int[] field of <package>.R$styleable whose name equals
			// intArrayName exactly. No such field, or any failure, gives null.
			Class<?> r_style = Class.forName(context.getPackageName() + ".R$styleable");
			Field[] fields = r_style.getFields();
			for (Field field : fields) {
				String filedName = field.getName();
				if (filedName.equals(intArrayName)) {
					int[] intArray = (int[]) field.get(null);
					return intArray;
				}
			}
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
		return null;
	}

	public static int getStyleableFieldId(Context context, String intArrayName, String fieldName) {
		int resId = 0;
		String r_style_str = context.getPackageName() + ".R";
		// Styleable fields are named array_attr, so ("MyView", "textColor") looks for
		// MyView_textColor, whose int is the attribute's index in that array. 0 comes back both
		// for a missing field and for the first index.
		String field_name = intArrayName + "_" + fieldName;
		try {
			Class<?> r_style = Class.forName(r_style_str);
			Class<?>[] inner_classes = r_style.getClasses();
			for (Class<?> inner_class : inner_classes) {
				if (inner_class.getSimpleName().equals("styleable")) {
					Field[] fields = inner_class.getFields();
					for (Field field : fields) {
						String filedName = field.getName();
						if (filedName.equals(field_name)) {
							resId = field.getInt(null);
							break;
						}
					}
					// Only the first member class named styleable is searched.
					break;
				}
			}
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
		return resId;
	}

	/**
	 * 获得自己app的包名
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getMyPackageName(Context mContext) {
		// Reads the name from the PackageInfo of the context's own package. Returns null if that
		// lookup fails.
		String myPackageName = null;
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			myPackageName = pi.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return myPackageName;
	}

	/**
	 * activity 是否已销毁
	 *
	 * @param activity
	 * @return true：activity已经销毁或正在结束
	 */
	public static boolean isDestroy(Activity activity) {
		// activity.isDestroyed() 需要 API 17 及以上
		return null == activity || activity.isFinishing()
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
	}

	public static String getMetaData(Context ctx, String name) {
		// "" is returned only when the package itself cannot be found. Non-string values go
		// through String.valueOf, so an integer meta-data 123 gives "123".
		String info = "";
		try {
			ApplicationInfo appinfo = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			// A key that is absent, or no meta-data at all, gives the text "null", not an empty string.
			info = String.valueOf(appinfo.metaData == null ? null : appinfo.metaData.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.w("CHANNEL_ID meta-data not found: " + e.getMessage());
		}
		return info;
	}

	public static String buildUrlParams(JSONObject jsonObject) {
		String formatUrlParams = null;

		if (null != jsonObject) {
			try {

				StringBuilder stringBuilder = new StringBuilder();
				Iterator<String> iterator = jsonObject.keys();

				while (iterator.hasNext()) {

					String key = iterator.next();
					// getString turns numbers and booleans into text. Keys follow the JSONObject's
					// iteration order, and nothing is URL-encoded.
					Object value = jsonObject.getString(key);

					stringBuilder.append(key);
					stringBuilder.append("=");
					stringBuilder.append(value);
					stringBuilder.append("&");
				}
				formatUrlParams = stringBuilder.toString();
				// For an empty object lastIndexOf is -1 and substring throws, but formatUrlParams
				// already holds "", so "" is returned. A null object gives null.
				formatUrlParams = formatUrlParams.substring(0, formatUrlParams.lastIndexOf("&"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return formatUrlParams;
	}

	public static String buildUrlParams(HashMap<String, String> params) {
		String formatUrlParams = null;

		if (null != params) {
			StringBuilder stringBuilder = new StringBuilder();
			// HashMap order is undefined, values are not encoded, and a null value is appended as
			// "null". An empty map gives "" and a null map gives null.
			for (Map.Entry<String, String> entrys : params.entrySet()) {
				stringBuilder.append(entrys.getKey()).append("=").append(entrys.getValue()).append("&");
			}
			formatUrlParams = stringBuilder.toString();
			int lastSeparator = formatUrlParams.lastIndexOf("&");
			if (lastSeparator >= 0) {
				formatUrlParams = formatUrlParams.substring(0, lastSeparator);
			}
		}

		return formatUrlParams;
	}
}
