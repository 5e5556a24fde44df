/*
 * Drives the SDK from the app's activity lifecycle and keeps launch and session state in static
 * fields shared by every instance. register installs one handler, hands the application and the
 * MAIN_ACTIVITY meta-data value to YsdkCore, and defers the first-active report. A
 * started-activity counter marks foreground when it leaves zero and background when it returns to
 * zero. The cold launch is reported once, through a delayed report after the first activity is
 * created. A later return after at least a minute away counts as a warm launch and rotates the
 * session id and start time.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.module.user.YSDKLoginManager;
import com.tencent.ysdk.shell.AddictionTimeTracker;
import com.tencent.ysdk.shell.BackgroundTaskManager;
import com.tencent.ysdk.shell.CloudSyncManager;
import com.tencent.ysdk.shell.DebugConfigStore;
import com.tencent.ysdk.shell.DisplayUtils;
import com.tencent.ysdk.shell.EventReporter2;
import com.tencent.ysdk.shell.GameDurationReport;
import com.tencent.ysdk.shell.LaunchGiftModule;
import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.ReportType;
import com.tencent.ysdk.shell.ResultCallback3;
import com.tencent.ysdk.shell.StatParams;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager2;
import com.tencent.ysdk.shell.framework.selfupdate.SelfUpdateManager;

import java.util.HashMap;
import java.util.UUID;

public class AppLifecycleHandler implements android.app.Application.ActivityLifecycleCallbacks {

	/**
	 * Guards the one-time core onCreate and the cold-launch scheduling; later creations only pass
	 * the intent on, and only for the main activity.
	 */
	private static boolean firstActivityCreated = false;
	/**
	 * Starts minus stops: A started gives 1, B started gives 2, A stopped gives 1, so the app
	 * stays in the foreground until the last stop brings it to 0.
	 */
	private static int startedActivityCount = 0;
	/**
	 * Starts at 0, so the first foreground entry always passes the one-minute check, because now -
	 * 0 is far above 60000.
	 */
	private static long lastStopTime = 0;

	/**
	 * 32 hex characters, regenerated on each warm launch.
	 */
	private static String sessionId = UUID.randomUUID().toString().replace("-", ""); // UUID without dashes
	/**
	 * Stays empty until the first warm launch moves the old session id here.
	 */
	private static String previousSessionId = "";
	private static long sessionStartTime = System.currentTimeMillis();

	private static boolean isForeground;

	/**
	 * Set either by the cold-launch report or by the first qualifying foreground entry; only after
	 * that can a return count as warm.
	 */
	private static boolean launchReported = false;
	/**
	 * Repeat register calls only log, so callbacks are never added twice.
	 */
	private static boolean registered = false;

	public static void register(Application application){
		Logger2.debug("YSDL.YSDKLifeCycle", "YSDK register");
		if(!registered){
			application.registerActivityLifecycleCallbacks( new AppLifecycleHandler());
			registered = true;
			try {
				// A missing metaData bundle or an unknown package throws and is caught. The
				// callbacks stay registered, but YsdkCore gets no application or main activity and
				// no first-active report is scheduled.
				String mainActivity = application.
						getPackageManager().
						getApplicationInfo(application.getPackageName(),PackageManager.GET_META_DATA).
						metaData.getString("MAIN_ACTIVITY");
				YsdkCore.getInstance().setApplication(application);
				YsdkCore.getInstance().setMainActivity(mainActivity);
				checkFirstActive();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	public static String getPreviousSessionId(){
		return previousSessionId;
	}

	public static String getSessionId(){
		return sessionId;
	}

	public static String getSessionStartTime(){
		return String.valueOf(sessionStartTime);
	}

	/**
	 * Reports first-active unless the stored value is exactly "1"; an empty or non-string value
	 * also counts as first.
	 */
	private static boolean isFirstActive(){
		Object storedFlag = DebugConfigStore.get("key_ysdk_first_active", "");
		if(storedFlag instanceof  String) {
			String flag = (String) storedFlag;
			if(TextUtils.isEmpty(flag)){
				return true;
			}
			return !flag.equals("1");

		}

		return true;
	}

	public static boolean isAppForeground(){
		return  isForeground;
	}

	/**
	 * The report waits until DisplayUtils invokes the callback; the callback's result arguments
	 * are ignored.
	 */
	private static void checkFirstActive(){

		DisplayUtils.addCallback(new ResultCallback3() {
			@Override
			public void onResult(boolean success, String message, String detail) {
				reportFirstActive();
			}
		});
	}


	/**
	 * The flag is saved only when an OAID is present, so with an empty OAID the next call reports
	 * the event again.
	 */
	public static  void reportFirstActive(){
		if(isFirstActive() ){
			if (!TextUtils.isEmpty(DisplayUtils.getOaid())){
				DebugConfigStore.put("key_ysdk_first_active", "1");
			}
			EventReporter2.reportUserEventWithTarget("YSDK_APP_FIRST_ACTIVE", 0, "app active",new HashMap<String,String>(),System.currentTimeMillis(), true, ReportType.Default,"");
		}

	}

	/**
	 * Does nothing before core init; the stop time it records feeds the one-minute check in
	 * onEnterForeground.
	 */
	void onEnterBackground()
	{
		if(!YsdkCore.getInstance().isInitialized()) {return;}
		if (SelfUpdateManager.isSelfUpdateEnabled()) {
			SelfUpdateManager.getInstance().onDialogClosed();
		}
		lastStopTime = System.currentTimeMillis();
		AddictionTimeTracker.getInstance().onAppBackground();
		// Undoes the GameDurationReport task that onEnterForeground adds on each return.
		BackgroundTaskManager.getInstance().removeTask("YSDKDuration");
		Logger2.info("YSDL.YSDKLifeCycle", "应用进入后台");
	}
	void onEnterForeground()
	{
		if(!YsdkCore.getInstance().isInitialized()) {return;}
		AddictionTimeTracker.getInstance().onAppForeground();
		long now = System.currentTimeMillis();
		// a warm launch is only counted after at least one minute in the background
		if (now - lastStopTime >= 1000 * 60) {
			ReportType reportType = ReportType.Media;
			HashMap<String, String> params = new HashMap<>();
			// The first qualifying entry only sets the flag, since the cold launch is reported
			// elsewhere. Example: lastStopTime 0 passes the check, launchReported is false, so
			// nothing is sent; a later return after 90 seconds away sends a warm launch.
			if(!launchReported) {
				launchReported = true;
			} else {
				params.put("launchType", "warm");
				StatParams.resetSequence();
				EventReporter2.reportUserEventWithTarget("YSDK_System_Launch", 0, "app launch", params, now, true, reportType, "");
				// Kept so getPreviousSessionId can link the new session to the one that just
				// ended.
				previousSessionId = sessionId;
				sessionId = UUID.randomUUID().toString().replace("-", "");

				sessionStartTime = now;

			}
		}
		// Added on every foreground transition, even under a minute away.
		BackgroundTaskManager.getInstance().addTask(new GameDurationReport());
		Logger2.info("YSDL.YSDKLifeCycle", "应用回到前台");
	}

	@Override
	public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
		if (!firstActivityCreated) {
			firstActivityCreated = true;
			YsdkCore.getInstance().onCreate(activity);
			YsdkCore.getInstance().handleIntent(activity.getIntent());

			CloudSyncManager.getInstance().addDelayReport(new DelayReport(new Runnable() {
				@Override
				public void run() {
					ReportType reportType = ReportType.Media;
					long now = System.currentTimeMillis();
					HashMap<String, String> params = new HashMap<>();
					params.put("launchType", "cold");
					// Set before sending so a foreground return after this is treated as warm.
					launchReported = true;
					EventReporter2.reportUserEventWithTarget("YSDK_System_Launch", 0, "app launch", params, now, true, reportType, "");
					reportFirstActive();
					YSDKInitProvider.reportStatList();
				}

			}));
		} else if (YsdkCore.getInstance().isMainActivity(activity)) {
			// the game started again while the SDK runs (e.g. by QQ's launch): its wake-up extras
			YsdkCore.getInstance().handleIntent(activity.getIntent());
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Pause and destroy reach the core only for allowed activities, unlike resume.
		if (YsdkCore.getInstance().isActivityAllowed(activity)) {
			YsdkCore.getInstance().onDestroy(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {

		if (YsdkCore.getInstance().isActivityAllowed(activity)) {
			YsdkCore.getInstance().onPause(activity);
		}
	}

	@Override
	public void onActivityPreDestroyed(Activity activity) {
		Logger2.trace("YSDL.YSDKLifeCycle", "onActivityPreDestroyed:" + activity);
		// The null check keeps this from matching when no login activity is set.
		if (null != YsdkCore.getInstance().getLoginActivity() && activity == YsdkCore.getInstance().getLoginActivity()) {
			YSDKLoginManager.getInstance().getLoginUi().onActivityDestroy();
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Forwarded for every activity, even before init; the floating window and self-update
		// steps wait for init.
		YsdkCore.getInstance().onResume(activity);
		if (YsdkCore.getInstance().isInitialized()) {
			Logger2.debug("YSDL.YSDKLifeCycle", "onActivityResumed:" + activity);

			if (YsdkCore.getInstance().isActivityAllowed(activity)) {
				Logger2.debug("FloatingWindowManager", "onActivityResumed " + activity.toString());
				FloatingWindowManager2.getInstance().onActivityResumed(activity);
			}

			if (SelfUpdateManager.isSelfUpdateEnabled()) {
				SelfUpdateManager.getInstance().onResume(activity);
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Incremented before the check, so the first start of a stopped app moves the count from 0
		// to 1.
		++startedActivityCount;
		// the launch gift module exists once init has loaded the modules
		LaunchGiftModule launchGift = LaunchGiftModule.getInstance();
		if (launchGift != null) {
			launchGift.handleIntent(activity.getIntent());
		}
		if(startedActivityCount > 0) {
			// Calls onEnterForeground only on the transition, not on each activity start.
			if(!isForeground) {
				onEnterForeground();
			}
			isForeground = true;
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Background is entered only when the last started activity stops.
		if(--startedActivityCount == 0) {
			Logger2.debug("YSDL.YSDKLifeCycle", "onActivityStopped");
			isForeground = false;
			onEnterBackground();
		}
	}
}
