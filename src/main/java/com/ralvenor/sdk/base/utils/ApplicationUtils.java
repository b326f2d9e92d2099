/*
 * Replaces the running Application with another Application subclass whose class name comes from
 * the manifest meta-data key tz_target_application. init reads that name; setDelegateApplication
 * creates the target and attaches it to the original base context. It then uses reflection to
 * point the framework's internal references at the target: the context's outer context, the
 * LoadedApk, the ActivityThread and its application list, and local content providers. Finally it
 * runs the target's onCreate. The name and isInit are static state shared by both methods.
 */
package com.ralvenor.sdk.base.utils;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class ApplicationUtils {

	//目标Application的名称
	private static String targetApplicationName = "";
	/**
	 * 是否已初始化
	 */
	private static volatile boolean isInit = false;


	/**
	 * Application初始化
	 */
	public static void init(Application application) {
		// After a successful swap, later calls do nothing. After a failure isInit stays false, so
		// a later call tries again.
		if (isInit) {
			return;
		}
		targetApplicationName = FileUtil.getMetaData(application, "tz_target_application");
		setDelegateApplication(application);
	}

	/**
	 * 委托Application
	 *
	 * @param application
	 */
	public static void setDelegateApplication(Application application) {
		// FileUtil.getMetaData returns the text "null" for a missing key, so that value and an
		// empty name both mean no target is set. Calling this without init leaves the name empty
		// and returns here.
		if (TextUtils.isEmpty(targetApplicationName) || "null".equals(targetApplicationName)) {
			LogHelper.w("[ApplicationUtils] targetApplicationName is null！！！");
			return;
		}

		try {
			Context ctx = application.getBaseContext();

			//反射创建目标application
			ClassLoader classLoader = application.getClassLoader();
			Class<?> targetClazz = classLoader.loadClass(targetApplicationName);
			// The target class needs an accessible no-argument constructor.
			Application targetApplication = (Application) targetClazz.newInstance();

			//反射调用目标application的attach方法
			Method attachMethod = Application.class.getDeclaredMethod("attach", Context.class);
			attachMethod.setAccessible(true);
			// attach gives the new Application its base context before any framework field points
			// at it and before onCreate runs.
			attachMethod.invoke(targetApplication, ctx);

			//反射设置ContextImpl的外部上下文对象mOuterContext为我们的目标Application对象
			Class<?> contextImplCls = ctx.getClass();
			Method setOuterContextMethod = contextImplCls.getDeclaredMethod("setOuterContext", Context.class);
			setOuterContextMethod.setAccessible(true);
			setOuterContextMethod.invoke(ctx, targetApplication);


			Field mPackageInfoField = contextImplCls.getDeclaredField("mPackageInfo");
			mPackageInfoField.setAccessible(true);
			Object mPackageInfo = mPackageInfoField.get(ctx);
			//反射获取LoadedApk对象
			Class<?> loadedApkCls = Class.forName("android.app.LoadedApk");
			//反射获取LoadedApk中的Field mApplication，并设置目标对象
			Field mApplicationField = loadedApkCls.getDeclaredField("mApplication");
			mApplicationField.setAccessible(true);
			// The LoadedApk behind the base context now holds the target as its application.
			mApplicationField.set(mPackageInfo, targetApplication);


			//反射获取ActivityThread对象
			Field mActivityThreadField = contextImplCls.getDeclaredField("mMainThread");
			mActivityThreadField.setAccessible(true);
			Object mActivityThread = mActivityThreadField.get(ctx);
			//反射获取ActivityThread中的Field mInitialApplication，并设置目标对象
			Class<?> activityThreadCls = Class.forName("android.app.ActivityThread");
			Field mInitialApplicationField = activityThreadCls.getDeclaredField("mInitialApplication");
			mInitialApplicationField.setAccessible(true);
			mInitialApplicationField.set(mActivityThread, targetApplication);

			//反射从ActivityThread中拿到mAllApplications集合对象
			Field mAllApplicationsField = activityThreadCls.getDeclaredField("mAllApplications");
			mAllApplicationsField.setAccessible(true);
			// The original is removed and the target appended, so the target takes the original's
			// place in ActivityThread's application list.
			ArrayList<Application> mAllApplications = (ArrayList<Application>) mAllApplicationsField.get(mActivityThread);
			//移除集合中原始的application
			mAllApplications.remove(application);
			//添加目标application
			mAllApplications.add(targetApplication);

			//反射修改LoadedApk中mApplicationInfo的className
			Field mClassNameField = loadedApkCls.getDeclaredField("mApplicationInfo");
			// The recorded application class name is changed so it matches the object now
			// installed.
			mClassNameField.setAccessible(true);
			((ApplicationInfo) mClassNameField.get(mPackageInfo)).className = targetApplicationName;
			//执行目标Application的onCreate
			targetApplication.onCreate();

			replaceContentProvider(mActivityThread, targetApplication);

			// Set only after every step above has run. Any exception skips it, and steps already
			// applied stay in place.
			isInit = true;
			LogHelper.w("[ApplicationUtils] " + targetApplicationName + " instance is completed");
		} catch (Exception e) {
			LogHelper.w("[ApplicationUtils] " + targetApplicationName + " instance is failed");
		}
	}

	/**
	 * 替换contentProvider的上下文为目标application
	 *
	 * @param activityThread
	 * @param targetApplication
	 */
	private static void replaceContentProvider(Object activityThread, Application targetApplication) {
		try {
			// For each record in ActivityThread's provider map that holds a local ContentProvider,
			// sets that provider's mContext to the target. An exception on any entry ends the walk
			// and is only printed, so the caller still counts the swap as done.
			Field mProviderMapField = activityThread.getClass().getDeclaredField("mProviderMap");
			mProviderMapField.setAccessible(true);
			Object mProviderMapObj = mProviderMapField.get(activityThread);
			Map mProviderMap = (Map) mProviderMapObj;
			for (Object o : mProviderMap.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				Object providerClientRecord = entry.getValue();
				Field mProviderField = providerClientRecord.getClass().getDeclaredField("mLocalProvider");
				mProviderField.setAccessible(true);
				ContentProvider mProvider = (ContentProvider) mProviderField.get(providerClientRecord);
				if (mProvider != null) {
					Field mContextField = Class.forName("android.content.ContentProvider").getDeclaredField("mContext");
					mContextField.setAccessible(true);
					mContextField.set(mProvider, targetApplication);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
