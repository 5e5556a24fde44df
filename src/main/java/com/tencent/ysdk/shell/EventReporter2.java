/*
 * Builds analytics events for login, payment, page and error reporting and hands them to
 * StatHelper. The public helpers pick an event name and may add cloud-session fields and an
 * event_type/event_target pair. All of them meet in reportEventInternal, which merges the type
 * map, sandbox fields and caller params into one map, lets StatParams add its groups and sends a
 * timed event. Several helpers take the platform and open ID from the stored login record.
 * Caller-supplied maps are written into, not copied.
 */
package com.tencent.ysdk.shell;

import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

/**
 * 自带动态参数版本
 */
public class EventReporter2 {

	/**
	 * Cloud fields are put into the caller's map, or into a new one when it is null, so they
	 * travel as ordinary params.
	 */
	public static void reportLoginFail(int code, String msg, int platform, String openId, Map dynamicParams,
									   long startTime, boolean realTime, ReportType type, String value) {
		if (dynamicParams == null) {
			dynamicParams = new HashMap();
		}
		putCloudEventInfo(code, dynamicParams, platform);

		reportEventWithTarget("YSDK_User_Login_Fail", code, msg, platform, openId, dynamicParams,
				startTime, realTime, type, value);
	}

	public static void reportPayBuyGoods(int code, String msg, Map dynamicParams, long startTime,
										 ReportType type, String value) {
		if (dynamicParams == null) {
			dynamicParams = new HashMap();
		}
		putCloudLoginInfo(code, dynamicParams);

		reportUserEventWithTarget("YSDK_Pay_BuyGoods", code, msg, dynamicParams, startTime, true, type, value);
	}

	/**
	 * Fills cloud-session fields from the cloud launch account and the current login record.
	 * cloudRet is the code as text, so 1004 becomes "1004". The channel is taken from the launch
	 * account's cloud platform.
	 */
	private static void putCloudLoginInfo(int code, Map dynamicParams) {
		AccountInfo cloudLaunchInfo = UserLoginManager.getInstance().getCloudLaunchInfo();
		dynamicParams.put("isCloudEnv", ErrorMessages.toFlag(UserLoginManager.getInstance().isCloudEnv()));
		dynamicParams.put("cloudRet", code + "");
		dynamicParams.put("cloudYybGuid", cloudLaunchInfo.getYybInfo().getGuid());
		dynamicParams.put("cloudLoginMode", String.valueOf(cloudLaunchInfo.getLoginMode()));
		UserLoginRet userInfo = new UserLoginRet();
		com.tencent.ysdk.shell.UserApi.getInstance().fillLoginRecord(userInfo);
		String cloudLoginChannel = cloudLaunchInfo.getCloudPlatform().platformStr();
		if (userInfo.ret == 0) {
			cloudLoginChannel = cloudLaunchInfo.getCloudPlatform().platformStr();
		}
		dynamicParams.put("cloudLoginChannel", cloudLoginChannel);
	}

	/**
	 * Unlike putCloudLoginInfo, the channel here comes from the platform argument, and the cloud
	 * business ID is added too.
	 */
	private static void putCloudEventInfo(int code, Map dynamicParams, int platform) {
		AccountInfo cloudLaunchInfo = UserLoginManager.getInstance().getCloudLaunchInfo();
		dynamicParams.put("cloudRet", code + "");
		dynamicParams.put("cloudYybGuid", cloudLaunchInfo.getYybInfo().getGuid());
		dynamicParams.put("isCloudEnv", ErrorMessages.toFlag(UserLoginManager.getInstance().isCloudEnv()));
		dynamicParams.put("cloudLoginMode", String.valueOf(cloudLaunchInfo.getLoginMode()));
		dynamicParams.put("cloudLoginChannel", ePlatform.getEnum(platform).pfStr());
		dynamicParams.put("cloudBizId", UserLoginManager.getInstance().getCloudBizId());
	}

	public static void reportPayResult(PayRet payRet) {
		// The current time is passed as the start, so the measured cost is about zero. The type is
		// Default with an empty target.
		reportPayNotify(payRet.flag, payRet.msg, null, System.currentTimeMillis(),
				ReportType.Default, "");
	}

	public static void reportEvent(String eventName, int code, String message, int platform, String openId,
								   Map params, long startTimeSeconds, boolean bAlarm) {
		reportEventInternal(eventName, code, message, platform, openId, null, params, startTimeSeconds, bAlarm);
	}

	public static void reportEventWithTarget(String eventName, int code, String message, int platform, String openId,
											 Map params, long startTimeSeconds, boolean bAlarm, ReportType type, String value) {
		// The event_type/event_target pair is added only when type is non-null.
		Map typeParam = new HashMap();
		if (type != null) {
			typeParam.put("event_type", type.getValue());
			typeParam.put("event_target", value);
		}
		reportEventInternal(eventName, code, message, platform, openId, typeParam, params, startTimeSeconds, bAlarm);
	}

	private static void reportEventInternal(String eventName, int code, String message, int platform, String openId,
											Map typeParam, Map params, long startTimeSeconds, boolean bAlarm) {
		// Any non-zero code is reported as a failure, whatever the event name.
		boolean bSuccess = (code == 0);
		// The start value is subtracted from the current millisecond clock, so it must be an epoch
		// time in milliseconds. Zero or negative leaves the cost at -1, and a start 1000 ms before
		// now gives a cost of 1000.
		long costTimeMillis = -1;
		if (startTimeSeconds > 0) {
			costTimeMillis = System.currentTimeMillis() - startTimeSeconds;
		}
		// the type params are the base map; the caller's params are merged into it
		Map reportParams = typeParam;
		if (reportParams == null) {
			reportParams = new HashMap();
		}
		// Sandbox runs are tagged with device identifiers and runEnv=sandbox.
		if (SandboxConfig.isSandboxEnabled()) {
			reportParams.put("qimei", StatHelper.getSdkChannel());
			reportParams.put("qimei36", DisplayUtils.getQimei36());
			reportParams.put("runEnv", "sandbox");
		}
		// Caller params are applied after the type pair and sandbox fields, so a caller key with
		// the same name replaces them.
		if (params != null) {
			reportParams.putAll(params);
		}
		// If any StatParams step throws, the partly filled map is sent as a separate error event.
		// The original event is still sent afterwards, now also carrying failedEventName and
		// failedEventMessage.
		try {
			StatParams.addBizParams(reportParams);
			StatParams.addFailureParams(code, message, platform, openId, reportParams);
			StatParams.addLoginParams(reportParams, openId, platform);
			StatParams.addDeviceParams(reportParams);
			StatParams.addAppParams(reportParams);
			StatParams.addSequenceParams(reportParams);
			StatParams.addEventParams(reportParams, eventName, startTimeSeconds, code, message, platform, params);
			StatParams.addLocationParams(reportParams);
			StatParams.addPluginParams(reportParams);
			StatParams.addCloudParams(reportParams);
		} catch (Throwable e) {
			reportParams.put("failedEventName", eventName);
			reportError(reportParams, e);
		}

		// Sends the merged map and also passes the caller's raw params as a separate argument.
		StatHelper.getInstance().reportTimedEvent(eventName, bSuccess, costTimeMillis, -1, reportParams, params,
				bAlarm);
	}

	/**
	 * Uses the current time as the start, so the cost is near zero, and the alarm flag is always
	 * true.
	 */
	public static void reportEventWithoutTime(String eventName, int code, String message, Map params) {
		reportUserEvent(eventName, code, message, params, System.currentTimeMillis(), true);
	}

	public static void reportUserEvent(String eventName, int code, String message, Map params,
									   long startTimeSeconds, boolean bAlarm) {
		// Platform and open ID come from the stored login record rather than from arguments.
		UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
		reportEventInternal(eventName, code, message, loginRet.platform, loginRet.open_id,
				null, params, startTimeSeconds, bAlarm);
	}

	public static void reportUserEventWithTarget(String eventName, int code, String message, Map params,
												 long startTimeSeconds, boolean bAlarm, ReportType type, String value) {
		UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
		Map typeParam = new HashMap();
		if (type != null) {
			typeParam.put("event_type", type.getValue());
			typeParam.put("event_target", value);
		}
		reportEventInternal(eventName, code, message, loginRet.platform, loginRet.open_id,
				typeParam, params, startTimeSeconds, bAlarm);
	}

	public static void reportPageEvent(String eventName, int code, String message, Map params,
									   long startTimeSeconds, boolean bAlarm, WindowType pageWindow, String pageId,
									   String pvId, ReportType windowType, String windowValue) {
		// Page fields form the base map, so caller params with keys such as page_id or event_type
		// override them.
		Map<String, String> extraParams = new HashMap<>();
		extraParams.put("page_id", pageId);
		extraParams.put("page_type", pageWindow.getCode());
		extraParams.put("pv_id", pvId);
		if (null != windowType) {
			extraParams.put("event_type", windowType.getValue());
			extraParams.put("event_target", windowValue);
		}
		UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
		reportEventInternal(eventName, code, message, loginRet.platform, loginRet.open_id,
				extraParams, params, startTimeSeconds, bAlarm);
	}

	/**
	 * A null map is replaced by a new one; otherwise the stack trace and report params are written
	 * into the caller's map.
	 */
	public static void reportError(Map params, Throwable e) {
		if (params == null) {
			params = new HashMap();
		}
		params.put("failedEventMessage", Log.getStackTraceString(e));
		StatParams.addReportParams(params);
		StatHelper.getInstance().reportTimedEvent("YSDK_Report_Error", false, -1, -1, params, null, true);

	}

	/**
	 * Same flow as reportLoginFail under the success event name. Success is still decided by the
	 * code in reportEventInternal, not by the event name.
	 */
	public static void reportLoginSuccess(int code, String msg, int platform, String openId, Map dynamicParams,
										  long startTimeSeconds, boolean bAlarm, ReportType type, String value) {
		if (dynamicParams == null) {
			dynamicParams = new HashMap();
		}
		putCloudEventInfo(code, dynamicParams, platform);
		reportEventWithTarget("YSDK_User_Login_Success", code, msg, platform, openId, dynamicParams,
				startTimeSeconds, bAlarm, type, value);
	}

	/**
	 * Like the other pay reports, this always sets the alarm flag and takes platform and open ID
	 * from the login record.
	 */
	public static void reportPayNotify(int code, String msg, Map dynamicParams, long startTimeSeconds,
									   ReportType type, String value) {
		if (dynamicParams == null) {
			dynamicParams = new HashMap();
		}
		putCloudLoginInfo(code, dynamicParams);

		reportUserEventWithTarget("YSDK_Pay_Notify", code, msg, dynamicParams, startTimeSeconds, true, type, value);
	}

	public static void reportPayRecharge(int code, String msg, Map dynamicParams, long startTimeSeconds,
										 ReportType type, String value) {
		if (dynamicParams == null) {
			dynamicParams = new HashMap();
		}
		putCloudLoginInfo(code, dynamicParams);

		reportUserEventWithTarget("YSDK_Pay_ReCharge", code, msg, dynamicParams, startTimeSeconds, true, type, value);
	}

}
