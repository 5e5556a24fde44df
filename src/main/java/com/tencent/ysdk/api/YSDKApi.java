/*
 * A static facade that forwards every call to YSDKDynamicUtil.invoke. Each call passes a
 * method-name string and the caller's arguments in the order written in that call, and there is no
 * direct reference to any implementation class. The class holds no state of its own. Each
 * forwarding method wraps the call in try/catch, so no exception from invoke escapes to the
 * caller. Methods with a result cast invoke's Object to the declared type and fall back to "",
 * false, 0 or a new UserLoginRet when anything throws. The deprecated lifecycle methods at the end
 * are empty and forward nothing.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;

import java.util.HashMap;

/**
 * 通过 YSDKDynamicUtil 按方法名间接调用 YSDK 的实现.
 */
public final class YSDKApi {

	/**
	 * This is the only method that reports a failure through its callback. When invoke throws, the
	 * catch block calls back synchronously with a CertificationRect whose code is -1, so callback
	 * must not be null.
	 */
	public static void queryCertification(QueryCertificationCallback callback) {
		try {
			YSDKDynamicUtil.invoke("queryCertification", callback);
		} catch (Exception e) {
			callback.onQueryCertification(new CertificationRect(-1, "query certification fail"));
			e.printStackTrace();
		}
	}

	/**
	 * Failures here are only printed; the caller gets no return value or exception to tell that
	 * login was not started.
	 */
	public static void login(ePlatform platform) {
		try {
			YSDKDynamicUtil.invoke("login", platform);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setMainActivity(String className) {
		try {
			YSDKDynamicUtil.invoke("setMainActivity", className);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void autoLogin() {
		try {
			YSDKDynamicUtil.invoke("autoLogin");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void logout() {
		try {
			YSDKDynamicUtil.invoke("logout");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both init overloads forward under the same name string "init" and differ only in argument
	 * count and type. Which implementation runs therefore depends on how invoke matches those
	 * arguments.
	 */
	@Deprecated
	public static void init(boolean isPermissionCanUsed) {
		try {
			YSDKDynamicUtil.invoke("init", isPermissionCanUsed);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void init() {
		try {
			YSDKDynamicUtil.invoke("init");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On failure this returns a new default-constructed UserLoginRet rather than null, so callers
	 * can read it without a null check.
	 */
	public static UserLoginRet getLoginRecord() {
		try {
			return (UserLoginRet) YSDKDynamicUtil.invoke("getLoginRecord");
		} catch (Exception e) {
			e.printStackTrace();
			return new UserLoginRet();
		}
	}

	/**
	 * The Integer from invoke is unboxed on return. A null result throws NullPointerException
	 * inside the try, which is caught, so 0 stands for both a real 0 and any failure.
	 */
	public static int getLoginRecord(UserLoginRet ret) {
		try {
			return (Integer) YSDKDynamicUtil.invoke("getLoginRecord", ret);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Deprecated
	public static void queryUserInfo(ePlatform eplatform) {
		try {
			YSDKDynamicUtil.invoke("queryUserInfo", eplatform);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void setUserListener(UserListener listener) {
		try {
			YSDKDynamicUtil.invoke("setUserListener", listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Four buyGoods overloads all forward under the name "buyGoods" and rely on invoke
	 * distinguishing them by argument count and types.
	 */
	public static void buyGoods(PayBuyGoodsPara buy, PayListener listener) {
		try {
			YSDKDynamicUtil.invoke("buyGoods", buy, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void buyGoods(boolean isSaveToken, String unit_price,
			PayItem payItem, String gotyeBtToken, byte[] session_id,
			String accountType, String pf, PayListener listener) {
		try {
			// The forwarded order differs from the parameter order: isSaveToken travels fifth,
			// after session_id, not first. The implementation must accept exactly this order.
			YSDKDynamicUtil.invoke("buyGoods", unit_price, payItem, gotyeBtToken, session_id, isSaveToken, accountType, pf, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void buyGoods(String openId, String openToken,
			byte[] serial, String pay, PayListener listener) {
		try {
			// Passing Boolean.FALSE makes this the same call as the six-argument overload further
			// down with isSaveToken set to false. For example, buyGoods(id, tok, s, p, l) forwards
			// (id, tok, false, s, p, l).
			YSDKDynamicUtil.invoke("buyGoods", openId, openToken, Boolean.FALSE, serial, pay, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getQImei36() {
		try {
			// A null from invoke casts to a null String without throwing, so this and the other
			// String getters can return null as well as "" on failure.
			return (String) YSDKDynamicUtil.invoke("getQImei36");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getQImei() {
		try {
			return (String) YSDKDynamicUtil.invoke("getQImei");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getOAID() {
		try {
			return (String) YSDKDynamicUtil.invoke("getOAID");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getPlatformAppVersion(ePlatform platform) {
		try {
			return (String) YSDKDynamicUtil.invoke("getPlatformAppVersion", platform);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isPlatformInstalled(ePlatform platform) {
		try {
			// Unboxing a null Boolean throws inside the try and yields false. So false here means
			// either "not installed" or that the call failed, and the same holds for every boolean
			// method below.
			return (Boolean) YSDKDynamicUtil.invoke("isPlatformInstalled", platform);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String getVersion() {
		try {
			return (String) YSDKDynamicUtil.invoke("getVersion");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isCloudEnv() {
		try {
			return (Boolean) YSDKDynamicUtil.invoke("isCloudEnv");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void recharge(String openId,
			String token, boolean isSaveToken, byte[] serial, String pay,
			PayListener listener) {
		try {
			// The argument order matches the six-argument buyGoods: openId, token, isSaveToken,
			// serial, pay, listener.
			YSDKDynamicUtil.invoke("recharge", openId, token, isSaveToken, serial, pay, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void reportGameRoleInfo(String serverName, String gameRoleID,
			String gameRoleName, String gameRoleLevel,
			long gameZoneCreateTime, long gameRoleCreateTime,
			long gameRoleLevelUpTime, HashMap<String, String> appData) {
		try {
			// The three long values are boxed to Long when passed to invoke, so the implementation
			// has to accept Long or long parameters in those positions.
			YSDKDynamicUtil.invoke("reportGameRoleInfo", serverName, gameRoleID, gameRoleName, gameRoleLevel, gameZoneCreateTime, gameRoleCreateTime, gameRoleLevelUpTime, appData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void reportEvent(String eventName,
			HashMap<String, String> appData, boolean isRealTime) {
		try {
			YSDKDynamicUtil.invoke("reportEvent", eventName, appData, isRealTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setNotchSupport(boolean supportNotch) {
		try {
			YSDKDynamicUtil.invoke("setNotchSupport", supportNotch);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		try {
			// requestCode and responseCode are boxed to Integer. The Intent is passed through
			// unchanged and may be null if the caller passes null.
			YSDKDynamicUtil.invoke("onActivityResult", requestCode, responseCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setBuglyListener(BuglyListener listener) {
		try {
			YSDKDynamicUtil.invoke("setBuglyListener", listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendConfigRequest() {
		try {
			// Unlike every other forwarding method, the catch block here is empty, so a failure
			// leaves no trace in the log.
			YSDKDynamicUtil.invoke("sendConfigRequest");
		} catch (Exception e) {
		}
	}

	public static void loginWithUi(YsdkLoginConfig config, Activity activity,
			IYsdkLoginCallback callback) {
		try {
			YSDKDynamicUtil.invoke("loginWithUi", config, activity, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getChannelId() {
		try {
			return (String) YSDKDynamicUtil.invoke("getChannelId");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getPayProductId(boolean isSaveToken, PayItem payItem,
			String openId, String openKey) {
		try {
			// isSaveToken is forwarded first here, matching this method's own parameter order
			// rather than the order used by the eight-argument buyGoods.
			return (String) YSDKDynamicUtil.invoke("getPayProductId", isSaveToken, payItem, openId, openKey);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getDeviceModel() {
		try {
			return (String) YSDKDynamicUtil.invoke("getDeviceModel");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void queryUserInfo(ePlatform platform,
			UserRelationListener listener) {
		try {
			YSDKDynamicUtil.invoke("queryUserInfo", platform, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getPf() {
		try {
			return (String) YSDKDynamicUtil.invoke("getPf");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getPfKey() {
		try {
			return (String) YSDKDynamicUtil.invoke("getPfKey");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getRegisterChannelId() {
		try {
			return (String) YSDKDynamicUtil.invoke("getRegisterChannelId");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void setScreenCapturer(IScreenImageCapturer screenCapturer) {
		try {
			YSDKDynamicUtil.invoke("setScreenCapturer", screenCapturer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isVisitorState() {
		try {
			return (Boolean) YSDKDynamicUtil.invoke("isVisitorState");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean setAntiAddictGameStart() {
		try {
			// Returns false both when the implementation answers false and when invoke or the
			// unboxing fails.
			return (Boolean) YSDKDynamicUtil.invoke("setAntiAddictGameStart");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean setAntiAddictGameEnd() {
		try {
			return (Boolean) YSDKDynamicUtil.invoke("setAntiAddictGameEnd");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void setAntiAddictListener(AntiAddictListener listener) {
		try {
			YSDKDynamicUtil.invoke("setAntiAddictListener", listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void reportAntiAddictExecute(final AntiAddictRet ret,
			final long reportToken) {
		try {
			YSDKDynamicUtil.invoke("reportAntiAddictExecute", ret, reportToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * shouldReLogin is boxed to Boolean, and the boolean answer is unboxed with the same
	 * false-on-failure rule as the other boolean methods.
	 */
	public static boolean switchUser(boolean shouldReLogin) {
		try {
			return (Boolean) YSDKDynamicUtil.invoke("switchUser", shouldReLogin);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void setAntiRegisterWindowCloseListener(
			AntiRegisterWindowCloseListener listener) {
		try {
			// The forwarded name is "setRegisterWindowCloseListener", not this method's own name.
			// Renaming the Java method is harmless, but the string must keep matching the
			// implementation.
			YSDKDynamicUtil.invoke("setRegisterWindowCloseListener", listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setAntiAddictLogEnable(boolean enable) {
		try {
			YSDKDynamicUtil.invoke("setAntiAddictLogEnable", enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setSensitivePermissionSwitchStatus(boolean isNeedRequest) {
		try {
			YSDKDynamicUtil.invoke("setSensitivePermissionSwitchStatus", isNeedRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void buyGoods(String openId,
			String openToken, boolean isSaveToken, byte[] serial, String pay,
			PayListener listener) {
		try {
			// This is the general form that the five-argument buyGoods reaches with isSaveToken
			// fixed to false.
			YSDKDynamicUtil.invoke("buyGoods", openId, openToken, isSaveToken, serial, pay, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showDebugIcon(Activity context) {
		try {
			YSDKDynamicUtil.invoke("showDebugIcon", context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This and the deprecated methods below have empty bodies. Calling them has no effect and does
	 * not reach invoke.
	 */
	@Deprecated
	public static void isDifferentActivity(Activity activity) {
	}

	@Deprecated
	public static void onCreate(Activity activity) {
	}

	@Deprecated
	public static void onStop(Activity activity) {
	}

	@Deprecated
	public static void onDestroy(Activity activity) {
	}

	@Deprecated
	public static void onRestart(Activity activity) {
	}

	@Deprecated
	public static void onResume(Activity activity) {
	}

	@Deprecated
	public static void onPause(Activity activity) {
	}

	@Deprecated
	public static void handleIntent(Intent intent) {
	}
}
