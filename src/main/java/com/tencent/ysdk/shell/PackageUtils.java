/*
 * Wraps Context lookups of the package manager, package name, assets and activity info; each one
 * answers a null context with a fallback instead of a lookup: null, "", null or a blank
 * ActivityInfo.
 */
package com.tencent.ysdk.shell;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class PackageUtils {

	public static PackageManager getPackageManager2(Context context) {
		if (context == null)
			return null;

		Context appContext = context.getApplicationContext();
		return appContext.getPackageManager();
	}

	public static String getPackageName2(Context context) {
		return context == null ? "" : context.getApplicationContext().getPackageName();
	}

	/**
	 * An empty name also returns null, and a missing asset throws IOException from
	 * AssetManager.open.
	 */
	public static InputStream openAsset(Context context, String name)
			throws IOException {
		if (context == null || TextUtils.isEmpty(name))
			return null;

		AssetManager assets = context.getResources().getAssets();
		return assets.open(name);
	}

	/**
	 * Requests GET_META_DATA so the result's metaData is filled; an unknown component throws
	 * NameNotFoundException.
	 */
	public static ActivityInfo getActivityInfo2(Context context, String packageName, String name)
			throws PackageManager.NameNotFoundException {
		if (context == null)
			return new ActivityInfo();

		return context.getPackageManager().getActivityInfo(new ComponentName(packageName, name),
				PackageManager.GET_META_DATA);
	}
}
