/*
 * Checks the manifest declaration of the WX entry activity and reports each mismatch through
 * ManifestChecker.reportError and two error log lines. It prefers the app's own
 * packageName.wxapi.WXEntryActivity and falls back to the SDK's YSDKWXEntryActivity when that
 * class cannot be loaded. It then checks flags, launch mode, task affinity and intent filters, and
 * reports every failed check instead of stopping at the first.
 */
package com.tencent.ysdk.shell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class WxEntryConfigChecker extends ManifestChecker
{
	protected static void checkWxEntryConfig()
	{
		Context context = YsdkCore.getInstance().getAppContext();
		String packageName = context.getPackageName();
		String activityName = packageName + ".wxapi.WXEntryActivity";
		try
		{
			Class.forName(activityName);
		}
		catch (ClassNotFoundException e)
		{
			activityName = "com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity";
		} 
		try
		{
			Class.forName(activityName);
			ComponentName componentName = new ComponentName(packageName, activityName);
			// A NameNotFoundException here means the class loads but the manifest does not declare
			// it, which is reported as a missing activity.
			ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, 128);
			
			// Bit 0x20 is Android's excludeFromRecents flag, and launchMode 1 below is singleTop.
			if ((activityInfo.flags & 0x20) != 32) {
				reportConfigError("AndroidMainfest: the excludeFromRecents of WXEntryActivity must be true");
			}

			if (!activityInfo.exported) {
				reportConfigError("AndroidMainfest: the exported of WXEntryActivity must be true");
			}
			
			if (activityInfo.launchMode != 1) {
				reportConfigError("AndroidMainfest: the launchMode of WXEntryActivity must be singleTop");
			}
			
			// For a package named com.example.game, the expected affinity is
			// com.example.game.diff.
			String expectedAffinity = packageName + ".diff";
			
			if (!activityInfo.taskAffinity.equals(expectedAffinity)) {
				reportConfigError("AndroidMainfest: the taskAffinity of WXEntryActivity must be named as: "
								+ expectedAffinity);
			}
			
			Intent expected = new Intent();
			String wxAppId = YsdkCore.getInstance().getWxAppId();
			// The first check matches the WX app id scheme alone. The same intent then gains the
			// VIEW action and DEFAULT category, so the second check tests the full filter.
			expected.setData(Uri.parse(wxAppId + "://"));
			
			if (!ManifestChecker.isActivityDeclared(expected, activityName))
			{
				reportConfigError("wx appid in ysdkconf.ini must be the same as configed in WXEntryActivity, data android:scheme");
			}
			

			expected.setAction("android.intent.action.VIEW");
			expected.addCategory("android.intent.category.DEFAULT");
			if (!ManifestChecker.isActivityDeclared(expected, activityName))
			{
				reportConfigError("AndroidMainfest: WXEntryActivity Category Error");
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{

			e.printStackTrace();
			
			String error = "AndroidMainfest: Lack of activity: "
					+ activityName;
			
			reportConfigError(error);
		}
		catch (ClassNotFoundException e)
		{

			// Reached only when the fallback SDK class is also missing; the message still points
			// to the app's wxapi package.
			e.printStackTrace();

			String error = " WXEntryActivity.java must be put into package "
					+ context.getPackageName() + ".wxapi";

			reportConfigError(error);
		}

	}

	private static void reportConfigError(String error)
	{
		ManifestChecker.reportError(error);

		Logger.e("YSDK_CHECK","* 注意：YSDK配置检测模块检测到您微信接入相关配置错误,请通过下面的链接检查确认：");
		Logger.e("YSDK_CHECK","* http://wiki.example/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.2_.E5.BE.AE.E4.BF.A1.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
	}
}
