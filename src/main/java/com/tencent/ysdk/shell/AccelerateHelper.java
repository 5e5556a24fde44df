/*
 * Builds the accelerate tab for a floating menu and opens an external app's game-acceleration page
 * through a deep link, or a download page when that app can't take it. createAccelerateView
 * handles only the "accelerate" item and turns itself off for the rest of the process once
 * building the tab throws. The tab's presenter callbacks both go through startYybAccelerate. That
 * method uses the current activity, the installed version and a support check to pick a link, and
 * reports the outcome as an AccelerateInfo.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.List;
import java.util.Locale;

public class AccelerateHelper {

	/**
	 * Static and only ever set to true here, so after one failed build every later "accelerate"
	 * request returns null without trying again.
	 */
	private static boolean accelerateDisabled;

	public static FloatingWindow createAccelerateView(MenuItem menu, String item, Context appContext) {
		if (TextUtils.isEmpty(item)) {
			return null;
		}

		if (appContext == null) {
			return null;
		}

		// Matching ignores case, so "Accelerate" is handled and any other item falls through to
		// null.
		switch (item.toLowerCase()) {
		case "accelerate":
			if (accelerateDisabled) {
				return null;
			}
			try {
				return buildNativeAccelerateTab(menu, appContext);
			} catch (Throwable t) {
				accelerateDisabled = true;
				Logger2.error("YSDK", "generate accelerate view fail " + t.getMessage());
			}
			break;
		}

		return null;
	}

	private static SpeedTestView buildNativeAccelerateTab(final MenuItem menu, final Context appContext) {
		// The switch defaults to true, so the tab is built unless the config turns it off.
		final boolean yybGameAccInfo = SwitchConfig.getBoolean("YSDK_USE_NATIVE_ACCELERATE_TAB", true);
		if (!yybGameAccInfo) {
			return null;
		}
		SpeedTestView speedTestView = new SpeedTestView(appContext, menu);
		speedTestView.setActionListener(new Presenter() {
			@Override
			public void show() {
				try {
					// Failures on this list jump are dropped silently, while getView shows a toast
					// instead.
					startYybAccelerate(
							"tmast://gameacc/list?back_jump_url=tmast://found");
				} catch (Throwable ignore) {
				}
			}

			@Override
			public void dismiss() {
			}

			@Override
			public AccelerateInfo getView() {
				// Fills the deep link with the host package name, the app label and the QQ app id,
				// in that order.
				String url = String.format(Locale.CHINA,
						"tmast://gameacc/speed?back_jump_url=tmast://gameacc/list?back_jump_url=tmast://found&package_name=%1$s&app_name=%2$s&report_context={\"uni_related_appid\":\"%3$s\"}",
						YsdkCore.getInstance().getAppContext().getPackageName(),
						getAppName(),
						YsdkCore.getInstance().getQqAppId());
				Logger2.info("YSDK", "JUMP_2_YYB_ACCELERATE_TMAST= " + url);
				try {
					return startYybAccelerate(url);
				} catch (Throwable t) {
					// On any failure it shows a long toast and returns AccelerateInfo.DEFAULT, so
					// the caller still gets a non-null result.
					Toast.makeText(appContext, "请下载最新应用宝后体验加速功能", Toast.LENGTH_LONG).show();
					return AccelerateInfo.DEFAULT;
				}
			}
		});
		return speedTestView;
	}

	/**
	 * Returns AccelerateInfo(versionName, versionKnown, jumped). It returns DEFAULT when there is
	 * no current activity, and jumped is true only when the target activity resolved and was
	 * started.
	 */
	public static AccelerateInfo startYybAccelerate(String link) {
		int yybVersionCode = 0;
		final Activity activity = YsdkCore.getInstance().getCurrentActivity();
		if (activity == null) {
			return AccelerateInfo.DEFAULT;
		}
		yybVersionCode = YybVersionHelper.getVersion();

		// The name stays empty when the version is zero or below, so versionKnown is false; a
		// version of 123 gives "123".
		String yybVersionName = "";
		if (yybVersionCode > 0) {
			yybVersionName = "" + yybVersionCode;
		}

		final boolean speedAccSupport = AccelerateChecker.isAccelerateSupported(YsdkCore.getInstance().getContext());
		Logger2.info("YSDK", "startYybAccInner speedAccSupport= " + speedAccSupport);
		// Goes straight to the download page only when the support check fails and no version was
		// found.
		if (!speedAccSupport && TextUtils.isEmpty(yybVersionName)) {
			jumpToYybDownload(activity);
			return new AccelerateInfo(yybVersionName, !TextUtils.isEmpty(yybVersionName), false);
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage("com.tencent.android.qqdownloader");

		// When the check fails but an installed version is below the threshold, a fixed web page
		// replaces the caller's link. A supported install always keeps the caller's link, whatever
		// its version.
		String finalLink = (!speedAccSupport && yybVersionCode < 8381130) ?
				"tmast://webview?mode=0&url=https%3A%2F%2Fnutty.qq.com%2Fnutty%2Fssr%2F23906.html" :
				link;
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(finalLink));
		// The intent is limited to one package, so an empty result means that package has no
		// matching activity.
		List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		// Extras play no part in intent resolution, so adding them after the query doesn't change
		// the result.
		Bundle bundle = new Bundle();
		bundle.putString("via", "ANDROIDPT.OTHERS.YSDK_XUANFUCHUANG_JIASUDIAOQI");
		intent.putExtras(bundle);

		if (list != null && !list.isEmpty()) {
			Logger2.info("YSDK", "jump2 yyb accelerate");
			activity.startActivity(intent);
			return new AccelerateInfo(yybVersionName, !TextUtils.isEmpty(yybVersionName), true);
		} else {
			jumpToYybDownload(activity);
			return new AccelerateInfo(yybVersionName, !TextUtils.isEmpty(yybVersionName), false);
		}
	}

	/**
	 * Resolution isn't checked before starting, so any exception from startActivity reaches the
	 * caller.
	 */
	private static void jumpToYybDownload(final Activity activity) {
		Logger2.info("YSDK", "jump2 yyb download for accelerate");
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("http://a.app.qq.com/o/myapp-down?g_f=1246886"));
		activity.startActivity(intent);
	}

	/**
	 * Reads the label of the host's own package from PackageManager.
	 */
	private static String getAppName() {
		Application app = YsdkCore.getInstance().getAppContext();
		final PackageManager pm = app.getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(app.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ignore) {
		}
		return (String) pm.getApplicationLabel(ai);
	}

}
