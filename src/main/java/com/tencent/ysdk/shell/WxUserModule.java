/*
 * Drives login and user-info queries through the WeChat open SDK. It turns SDK reply intents,
 * stored token records and server token checks into login results for the game's UserListener.
 * Public entry points post messages to two Handlers. loginHandler runs the interactive auth
 * request. messageHandler runs local/auto login, wake-up login, user-info queries and guest
 * retries. Each server request carries a LoginRequest with a type code: TokenCheckCallback uses it
 * to save, report and notify, and loginConfigs uses it to choose report fields. The shared state
 * is cachedLoginRet, the last stored record with its freshness verdict, and pendingLoginRet, which
 * an intent sets and doPendingLogin consumes.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

public class WxUserModule extends BaseModule implements GuestModule {

	/**
	 * Maps a login type code to the report login-type string and ReportType. Code 1 (interactive)
	 * is reported as a click; 12 (QR scan), 2/3/5 (local), 6/7/8 (launcher) and 9/10/11 (timer)
	 * share a string per group. Codes not listed here fall back to a default config in
	 * reportLoginResult and reportTokenCheck.
	 */
	private static final Map loginConfigs = new HashMap();

	static {
		loginConfigs.put(1, new LoginConfig(
				"YSDK_User_Login_FirstLogin_WX", "1",
				ReportType.Click));
		loginConfigs.put(12, new LoginConfig(
				"YSDK_User_Login_FirstScanLogin_WX", "1",
				ReportType.Default));
		loginConfigs.put(2, new LoginConfig(
				"YSDK_User_Login_LocalLogin_WX", "2", ReportType.Default));
		loginConfigs.put(3, new LoginConfig(
				"YSDK_User_Login_LocalLogin_WX", "2", ReportType.Default));
		loginConfigs.put(5, new LoginConfig(
				"YSDK_User_Login_LocalLogin_WX", "2", ReportType.Default));
		loginConfigs.put(6, new LoginConfig(
				"YSDK_User_Login_LauncherLogin_WX", "4", ReportType.Default));
		loginConfigs.put(7, new LoginConfig(
				"YSDK_User_Login_LauncherLogin_WX", "4", ReportType.Default));
		loginConfigs.put(8, new LoginConfig(
				"YSDK_User_Login_LauncherLogin_WX", "4", ReportType.Default));
		loginConfigs.put(9, new LoginConfig(
				"YSDK_User_Login_TimerLogin_WX", "3", ReportType.Default));
		loginConfigs.put(10, new LoginConfig(
				"YSDK_User_Login_TimerLogin_WX", "3", ReportType.Default));
		loginConfigs.put(11, new LoginConfig(
				"YSDK_User_Login_TimerLogin_WX", "3", ReportType.Default));

	}

	/**
	 * Game-side receiver for login and relation results; until setUserListener is called,
	 * notifyLogin and notifyRelation only log a warning.
	 */
	UserListener listener;
	private IWXAPI wxApi = null;
	/**
	 * Last stored login record, loaded lazily by getCachedLoginRet, replaced by saveLoginRet and
	 * cleared by logout.
	 */
	private WxUserLoginRet cachedLoginRet = null;
	/**
	 * Result built from a WeChat reply intent; doPendingLogin reads it and then resets it to null,
	 * so each intent drives at most one launch login.
	 */
	private WxUserLoginRet pendingLoginRet = null;
	private Handler loginHandler;
	private Handler messageHandler;
	/**
	 * Set once an auth-login reply has been handled and never reset here, so later code-based
	 * logins use type 1 instead of 6.
	 */
	private boolean isLoginIntent = false;
	/**
	 * Time of the last token refresh request in seconds; refreshWxToken uses it to drop calls made
	 * within 60 seconds.
	 */
	private long lastRefreshTime = 0;

	public WxUserModule() {
		moduleName = "user_wx";
	}

	@Override
	public Object getWxApi() {
		return this.wxApi;
	}

	@Override
	public UserLoginRet getPendingLoginRet() {

		return this.pendingLoginRet;
	}

	/**
	 * Builds the SDK API, the two Handlers and the cached record; the public entry points post to
	 * these Handlers and must not be called before this runs.
	 */
	@Override
	public void initModule() {



		Logger.d("YSDK_USER_WX", "WXUserModule init start");

		String appId = YsdkCore.getInstance().getWxAppId();
		// With no app id, wxApi stays null and no app registration takes place.
		if (StringUtils.isEmpty(appId)) {
			Logger.e("appid may be null");
		} else {
			wxApi = WXAPIFactory
					.createWXAPI(YsdkCore.getInstance().getAppContext(), appId);
			wxApi.registerApp(appId);
		}

		Logger.d("YSDK_USER_WX", "WeixinSDKVersionName: android 6.8.23");
		Logger.d("YSDK_USER_WX", "WeixinSDKVersionCode: 638064384");
		Logger.d("YSDK_USER_WX", "WeixinClient: " + YsdkCore.getInstance().getPlatformAppInfo(ePlatform.WX));

		// Interactive login runs on looper 0 and every other queued job runs on looper 1, so a
		// pending auth flow does not hold up local logins or queries.
		Looper looper = YsdkCore.getInstance().getLooper(0);
		loginHandler = new LoginHandler(looper);

		Looper looper2 = YsdkCore.getInstance().getLooper(1);
		messageHandler = new MessageHandler(looper2);
		// Warms the cache and runs the expiry check once at start-up.
		cachedLoginRet = getCachedLoginRet();

		Logger.d("YSDK_USER_WX", "WXUserModule init start");
	}

	@Override
	protected void releaseResources() {
	}

	/**
	 * Runs on messageHandler when loginWithLocalRecord(true) is called; tryAutoLogin does the
	 * work, and its 0 or -1 result is reported under login type "3".
	 */
	public void autoLoginAsync() {
		Logger.d("YSDK_USER_WX", "autoLoginAsync");

		WxUserLoginRet loginRet = getCachedLoginRet();
		int supportRet = tryAutoLogin(loginRet);

		LoginReporter.reportLogin(supportRet, "3", ePlatform.WX);
	}

	/**
	 * Uses the stored record for a local login. A fresh record is checked by the server as type 2.
	 * A record flagged 102002 (access token within 30 minutes of expiry) is refreshed as type 3.
	 * Any other failure, including having no record, is reported to the game at once as type 5
	 * with flag 3100.
	 */
	public void localLoginAsync() {
		Logger.d("YSDK_USER_WX", "localLoginAsync");

		WxUserLoginRet loginRet = getCachedLoginRet();
		int supportRet = -1;
		// getCachedLoginRet never returns null, but the null test also keeps the flag check below
		// safe.
		if (loginRet == null || loginRet.ret != 0) {
			if (loginRet != null && 102002 == loginRet.flag) {
				refreshWxToken(3, loginRet);
			} else {
				Logger.d("YSDK_LOGIN_WX", "wx local login async fail");
				WxUserLoginRet retItem = new WxUserLoginRet();
				retItem.platform = 2;
				retItem.ret = 1;
				retItem.flag = 3100;
				retItem.msg = "wx local token invalid";

				notifyLogin(retItem, 5);
				reportLoginResult(5, retItem, null, System.currentTimeMillis(), true);
			}

		} else {
			Logger.d("YSDK_LOGIN_WX", "wx local login async");
			Logger.d("YSDK_USER_WX", "REQUEST_TICKET_CHECK_TOKEN");

			LoginRequest loginRequest = new LoginRequest();

			loginRequest.requestTime = System.currentTimeMillis();
			loginRequest.loginTypeCode = 2;
			loginRequest.loginRet = loginRet;

			TokenCheckCallback callbackCheck = new TokenCheckCallback(loginRequest);

			PhoneAuthLoginRequest request = new PhoneAuthLoginRequest(
					loginRequest.loginTypeCode,
					loginRet.open_id, loginRet.accessToken, loginRet.refreshToken,
					loginRet.getRegChannel(),
					1, callbackCheck);

			HttpRequestDispatcher.getInstance().enqueue(request);
			supportRet = 0;
		}

		// Reports 0 only when a check request was queued; a refresh or an immediate failure both
		// count as -1.
		LoginReporter.reportLogin(supportRet,
				YsdkCore.getInstance().isUserTipsEnabled() ?
						"7" :
						"8", ePlatform.WX);

	}

	/**
	 * Reads the extras the SDK puts in a reply intent and sends them to one of two paths. A
	 * request from the WeChat app ("onReq") becomes a wake-up result. A reply to this module's own
	 * auth request, which carries the "YSDKAuthLogin" transaction set in loginAsync, becomes a
	 * pending login. Any other intent returns null.
	 */
	@Override
	public WakeupRet handleIntent(Intent intent) {

		Logger.d("YSDK_DOCTOR", "WX handleIntent");


		Bundle bundle = new Bundle();
		try {


			// A missing intent or missing extras returns null before any key is read; an exception
			// while copying extras only leaves the bundle empty, and the check for "wx_callback"
			// that follows then returns null.
			if ((intent == null) || (intent.getExtras() == null)) {
				Logger.w("YSDK_USER_WX", "WX handleIntent Bundle EMPTY");
				Logger.d("YSDK_LOGIN_WX", "wx handleIntent intent or extras null");
				return null;
			}
			bundle.putAll(intent.getExtras());
		} catch (Exception e) {
			e.printStackTrace();
		}



		if (!bundle.containsKey("wx_callback")) {
			return null;
		}

		String wxCallbackFlag = bundle.getString("wx_callback");
		String transaction = bundle.getString("wx_transaction");
		int errCode = bundle.getInt("wx_errCode");
		String errStr = bundle.getString("wx_errStr");

		Logger.d("YSDK_USER_WX", "handleWXCallback flag: " + errCode);
		Logger.d("YSDK_USER_WX", "handleWXCallback wxCallbackFlag: " + wxCallbackFlag);
		Logger.d("YSDK_USER_WX", "handleWXCallback transaction: " + transaction);

		// onReq is tested before the transaction, so a bundle that has both is treated as a
		// wake-up.
		if ("onReq".equals(wxCallbackFlag)) {

			WakeupRet ret = handleOnReqIntent(errCode, errStr, bundle);
			Logger.d("YSDK_LOGIN_WX", "wx handleIntent " + ret.ret);
			return ret;
		}

		if ("YSDKAuthLogin".equals(transaction)) {
			return handleLoginIntent(errCode, errStr, bundle);
		}

		return null;
	}

	@Override
	public void logout() {
		Logger.d("YSDK_USER_WX", "logout");

		// Returns the number of records cleared, which is logged only.
		int userNum = UserInfoManager.clearLoginRecords();
		// The stored tokens are cleared with the in-memory records, so the record is not read back.
		this.cachedLoginRet = null;
		this.pendingLoginRet = null;

		Logger.d("logoutAsync userNum:" + userNum);

	}

	/**
	 * Fills the common login-report fields into params: "ticket" is the numeric login type and
	 * "loginType" is the string from LoginConfig. Any exception is logged and the fields added so
	 * far are kept.
	 */
	void fillLoginReport(int loginType, WxUserLoginRet ret, String loginType2,
			Map params) {
		try {
			params.put("ticket", "" + loginType);
			params.put("isFirst", String.valueOf(ret
					.getUserType()));
			params.put("channel", YsdkCore.getInstance()
					.getHostUrl());
			params.put("regChannel", ret
					.getRegChannel());
			params.put("offerid", YsdkCore.getInstance()
					.getOfferId());
			params.put("loginPlatform", "wx");
			params.put("loginType", loginType2);

			params.put("loginErrorCode", String.valueOf(ret.flag));
			params.put("loginResponseErrorCode", String.valueOf(ret.errorCode));

			params.put("loginIsVisitor",
					AddictionTimeTracker.getInstance().isVisitor() ?
							"1" :
							"0" );
			Logger.d("loginIsVisitor" + (
					AddictionTimeTracker.getInstance().isVisitor() ?
							"1" :
							"0"));
		} catch (Exception e) {
			Logger.e("YSDK_USER_WX", e);
		}

	}

	/**
	 * Picks the LoginConfig for loginFlag, fills the shared report fields and sends a success or
	 * failure event. Which event is sent depends on whether ret.flag is 0.
	 */
	protected void reportLoginResult(int loginFlag, WxUserLoginRet ret, Map params, long beginTime, boolean isDirectReport) {
		LoginConfig config = null;
		if (loginConfigs.containsKey(loginFlag)) {
			config = (LoginConfig) loginConfigs.get(loginFlag);
		}
		// Unknown codes, such as 4, get a default config whose type string is "0".
		if (config == null) {
			config = new LoginConfig("YSDK_User_Login_FirstLogin_WX", "0",
					ReportType.Default);
		}

		// Local-login entries, with type string "2", are reported as "7" or "8" depending on
		// whether user tips are enabled, the same strings localLoginAsync reports.
		if ("2".equals(config.loginType)) {
			Logger.d("YSDK_USER_WX", "auto login");
			config.loginType = YsdkCore.getInstance().isUserTipsEnabled() ? "7" : "8";
		}

		if (params == null) {
			params = new HashMap();
		}
		fillLoginReport(loginFlag, ret, config.loginType, params);
		reportLoginOutcome(ret, beginTime, isDirectReport, config.loginTypeEnum, params);

	}

	/**
	 * Auto-login counterpart of localLoginAsync. A fresh record is checked as type 9, a record
	 * near access-token expiry is refreshed as type 10, and other failures are reported at once as
	 * type 11. It returns 0 only when the check request is queued.
	 */
	private int tryAutoLogin(WxUserLoginRet loginRet) {
		int supportRet;
		if (loginRet != null && loginRet.ret == 0) {

			Logger.d("YSDK_LOGIN_WX", "local auto login");
			Logger.d("YSDK_USER_WX", "REQUEST_TICKET_AUTO_LOGIN");

			LoginRequest loginRequest = new LoginRequest();

			loginRequest.requestTime = System.currentTimeMillis();
			loginRequest.loginTypeCode = 9;
			loginRequest.loginRet = loginRet;

			TokenCheckCallback callbackAutoLogin = new TokenCheckCallback(loginRequest);

			PhoneAuthLoginRequest request = new PhoneAuthLoginRequest(
					loginRequest.loginTypeCode,
					loginRet.open_id, loginRet.accessToken, loginRet.refreshToken,
					loginRet.getRegChannel(),
					1, callbackAutoLogin);

			HttpRequestDispatcher.getInstance().enqueue(request);

			supportRet = 0;
		} else {

			// refreshWxToken may drop this call if a refresh was sent less than 60 seconds ago; in
			// that case no result reaches the game.
			if (loginRet != null && 102002 == loginRet.flag) {
				refreshWxToken(10, loginRet);
			} else {
				Logger.d("YSDK_LOGIN_WX", "local auto login fail");
				WxUserLoginRet retItem = new WxUserLoginRet();
				retItem.platform = 2;
				retItem.ret = 1;
				retItem.flag = 3100;
				retItem.msg = "wx local token invalid";

				notifyLogin(retItem, 11);
				reportLoginResult(11, retItem, null, System.currentTimeMillis(), true);
			}

			supportRet = -1;
		}
		return supportRet;

	}

	/**
	 * Turns the auth reply into a pending login whose wxCode will be exchanged by doPendingLogin.
	 * The returned WakeupRet always has ret 0 and flag 103002, whatever errCode was. Only the
	 * pending result carries the outcome: -4, -5 and -2 map to flags 2003, 2001 and 2002, 0 means
	 * success, and any other code maps to 2004.
	 */
	private WakeupRet handleLoginIntent(int errCode, String errStr, Bundle bundle) {

		Logger.d("YSDK_USER_WX", "handleLoginIntent errCode: " + errCode);
		this.isLoginIntent = true;

		String openId = bundle.getString("wx_openId");
		String wxCode = bundle.getString("wx_code");

		WakeupRet ret = new WakeupRet();

		ret.ret = 0;
		ret.flag = 103002;
		// A missing open id becomes "" so later requests and logs never see null.
		ret.open_id = openId == null ? "" : openId;
		ret.platform = 2;

		WxUserLoginRet loginRet = new WxUserLoginRet();

		loginRet.open_id = (openId == null ? "" : openId);
		loginRet.wxCode = (wxCode == null ? "" : wxCode);

		switch (errCode) {
			case -4:
				loginRet.ret = 1;
				loginRet.flag = 2003;
				loginRet.msg = "user deny this login:;errCode: " +
						errCode + ";errMsg: " + errStr;
				break;
			case -5:
				loginRet.ret = 1;
				loginRet.flag = 2001;
				loginRet.msg = "login api unsupport:;errCode: " +
						errCode + ";errMsg: " + errStr;
				break;
			case -2:
				loginRet.ret = 1;
				loginRet.flag = 2002;
				loginRet.msg = "user cancle this login:;errCode: " +
						errCode + ";errMsg: " + errStr;
				break;
			case 0:

				loginRet.ret = 0;
				loginRet.flag = 0;
				loginRet.msg = "wc code:" + wxCode;
				break;
			default:
				loginRet.ret = 1;
				loginRet.flag = 2004;
				loginRet.msg = "login failed:;errCode: " +
						errCode + ";errMsg: " + errStr;
				break;
		}
		// The failure cases still store a result, so doPendingLogin reports their failure without
		// sending a request, since they carry no tokens to check. That holds as long as the reply
		// did not include a code.
		this.pendingLoginRet = loginRet;

		return ret;
	}

	/**
	 * Converts a user-info response into a UserRelationRet and sends it to the listener given with
	 * the request, or else to the module listener. A success without userInfo is flag 3201. The
	 * error codes 100000, 100101, 100102 and -65 fall back to the locally stored PersonInfo. Any
	 * other error is flag 100105.
	 */
	private void handleRelationResult(WXUserInfoResponse response, RelationRequest relationRequest) {
		Logger.d("YSDK_USER_WX", response.toString());

		UserRelationRet ret = new UserRelationRet();
		ret.info_type = 1;
		ret.platform = 2;

		// The first argument of reportUserInfo becomes the "ticket" field: 0 for a live success, 1
		// for a cache success, 2 for a cache miss and 4 for a server failure.
		if (response.ret == 0) {
			if (response.userInfo == null) {
				ret.ret = 1;
				ret.flag = 3201;
				ret.msg = response.toString();

				reportUserInfo(4, ret.flag, ret.msg,
						relationRequest.openId, null,
						System.currentTimeMillis());
			} else {
				ret.ret = 0;
				ret.flag = 0;
				ret.msg = "wx query user info succ!";
				ret.persons.add(response.userInfo);

				reportUserInfo(0, ret.flag, ret.msg,
						relationRequest.openId, null,
						System.currentTimeMillis());
			}

		} else if ((100000 == response.errorCode) || (100101 == response.errorCode)
				|| (100102 == response.errorCode) ||
				(-65 == response.errorCode)) {

			// A cached entry counts only if it has a non-empty openId.
			PersonInfo personInfo = UserInfoManager.getPersonInfo(relationRequest.openId);
			if ((personInfo == null) || (StringUtils.isEmpty(personInfo.openId))) {
				ret.ret = 1;
				ret.flag = 100105;
				ret.msg = "wx query user info from local cache failed!" + response.toString();
				reportUserInfo(2, ret.flag, ret.msg, relationRequest.openId, null, System.currentTimeMillis());
			} else {
				ret.ret = 0;
				ret.flag = 0;
				ret.msg = "wx query user info succ from local cache!";
				ret.persons.add(personInfo);
				reportUserInfo(1, ret.flag, ret.msg,
						relationRequest.openId, null, System.currentTimeMillis());
			}

		} else {

			ret.ret = 1;
			ret.flag = 100105;
			ret.msg = response.toString();

			reportUserInfo(4, ret.flag, ret.msg, relationRequest.openId, null, System.currentTimeMillis());
		}

		if (relationRequest.relationListener != null) {
			Logger.d("notify relation to :" + relationRequest.relationListener.toString());
			relationRequest.relationListener.OnRelationNotify(ret);
		} else {
			notifyRelation(ret);
		}
	}

	/**
	 * Delivers to the module listener, replacing a null result with a generic failure (flag -1) so
	 * the game always receives something.
	 */
	private void notifyRelation(UserRelationRet ret) {
		if (ret == null) {
			ret = new UserRelationRet();
			ret.ret = 1;
			ret.flag = -1;
			ret.msg = "notify game relation ret is null";
		}

		Logger.d("YSDK_USER_WX", "notifyGameRelation:" + ret.toString());
		if ((this.listener != null) && (ret != null)) {
			this.listener.OnRelationNotify(ret);
			Logger.d("YSDK_USER_WX", "mWXUserListener.OnRelationNotify");
		} else {
			Logger.w("YSDK_USER_WX", "mWXUserListener not set");
		}
	}

	/**
	 * Builds a wake-up result from a request sent by the WeChat app. The WakeupRet flag is the raw
	 * errCode, while the pending login gets ret 0 for errCode 0 and flag 2004 otherwise. The
	 * optional media tag, message ext, country and lang are copied only when non-empty, and all
	 * extras are also passed on as ext_info pairs.
	 */
	private WakeupRet handleOnReqIntent(int errCode, String errStr, Bundle bundle) {
		Logger.d("YSDK_USER_WX", "handleOnReqIntent errCode: " + errCode);
		WakeupRet ret = new WakeupRet();

		ret.ret = 0;
		ret.platform = 2;

		ret.flag = errCode;

		String openId = bundle.getString("wx_openId");
		ret.open_id = (openId == null ? "" : openId);

		WxUserLoginRet loginRet = new WxUserLoginRet();
		loginRet.open_id = (openId == null ? "" : openId);
		if (errCode == 0) {
			Logger.d("YSDK_USER_WX", "wc onQrcode,code:" + errCode);
			loginRet.ret = 0;
			loginRet.flag = 0;
			loginRet.msg = "wc onQrcode,code:" + errStr;
		} else {
			loginRet.ret = 1;
			loginRet.flag = 2004;
			loginRet.msg = "wc onQrcode error, errCode: " +
					errCode + ";errMsg: " + errStr;
			Logger.d("YSDK_USER_WX", loginRet.msg);
		}

		String mediaTagName = bundle.getString("wx_mediaTagName");
		if (!(StringUtils.isEmpty(mediaTagName))) {
			Logger.d("YSDK_USER_WX", "handleWXCallback mediaTagName : " + mediaTagName);
			ret.media_tag_name = mediaTagName;
		} else {
			Logger.d("YSDK_USER_WX", "handleWXCallback mediaTagName null or empty");
		}

		String messageExt = bundle.getString("messageExt");
		if (!(StringUtils.isEmpty(messageExt))) {
			Logger.d("YSDK_USER_WX", "handleWXCallback messageExt : " + messageExt);
			ret.message_ext = messageExt;
		}

		String country = bundle.getString("country");
		if (!(StringUtils.isEmpty(country))) {
			Logger.d("YSDK_USER_WX", "handleWXCallback country : " + country);
			ret.country = country;
		}

		String lang = bundle.getString("lang");
		if (!(StringUtils.isEmpty(lang))) {
			Logger.d("YSDK_USER_WX", "handleWXCallback lang : " + lang);
			ret.lang = lang;
		}

		ret.ext_info = ErrorMessages.bundleToPairs(bundle);

		// This pending result has only an open id, so doPendingLogin will find neither tokens nor
		// a code and will report a failed launch login.
		this.pendingLoginRet = loginRet;

		return ret;
	}

	/**
	 * True for every type outside the auto/timer group 9, 10 and 11.
	 */
	private boolean isNotAutoLoginType(LoginRequest loginRequest) {
		return loginRequest.loginTypeCode != 9 &&
				loginRequest.loginTypeCode != 10 &&
				loginRequest.loginTypeCode != 11;
	}

	/**
	 * Retries the token check as a visitor after the anti-addiction flow reported an error.
	 * RealNameCallback.onError posts message 5 with the error code, which arrives here as
	 * visitorSwitch. The request uses type 2, and the isVisitor flag lets TokenCheckCallback close
	 * the registration window if the retry fails.
	 */
	private void guestLogin(WxUserLoginRet wxLoginRet, int visitorSwitch) {
		if (wxLoginRet != null) {
			Logger.d("YSDK_LOGIN_GUEST", "wx guest login visitorSwitch "
					+ visitorSwitch + " , qId " + TextUtils.isEmpty(
					DisplayUtils.getQimei36()));
			LoginRequest loginRequest = new LoginRequest();
			loginRequest.requestTime = System.currentTimeMillis();
			loginRequest.loginTypeCode = 2;
			loginRequest.loginRet = wxLoginRet;
			loginRequest.isVisitor = true;

			TokenCheckCallback callbackGuest =
					new TokenCheckCallback(loginRequest);

			PhoneAuthLoginRequest request = new PhoneAuthLoginRequest(
					loginRequest.loginTypeCode,
					wxLoginRet.open_id,
					wxLoginRet.accessToken,
					wxLoginRet.refreshToken,
					wxLoginRet.getRegChannel(),
					1, callbackGuest);
			request.setVisitorSwitch(visitorSwitch);
			HttpRequestDispatcher.getInstance().enqueue(request);
		}
	}

	/**
	 * Entry point used by login(UserLoginRet). A result carrying a WeChat code is exchanged for
	 * tokens as type 1 or 6, while one without a code goes through the same local check as
	 * localLoginAsync.
	 */
	private void checkLoginToken(WxUserLoginRet wxLoginRet) {
		if (TextUtils.isEmpty(wxLoginRet.wxCode)) {
			localLoginCheck(wxLoginRet);
			return;
		}
		LoginRequest loginRequest = new LoginRequest();
		loginRequest.requestTime = System.currentTimeMillis();
		loginRequest.loginTypeCode =
				isLoginIntent ? 1 : 6;
		loginRequest.loginRet = wxLoginRet;

		TokenCheckCallback callbackCheck =
				new TokenCheckCallback(loginRequest);

		WxVerifyCodeRequest request = new WxVerifyCodeRequest(
				"",
				wxLoginRet.wxCode,
				loginRequest.loginTypeCode,
				callbackCheck);
		HttpRequestDispatcher.getInstance()
				.enqueue(request);
	}

	/**
	 * Consumes pendingLoginRet, set by an intent, once loginWithLaunchRecord posts message 3.
	 * Tokens are preferred: they are checked as type 7. Failing that, a code is exchanged as type
	 * 1 or 6. Otherwise a failure is reported at once as type 1 or 8. The field is cleared in
	 * every branch.
	 */
	private void doPendingLogin() {

		Logger.d("YSDK_USER_WX", "launchLoginAsync");
		Logger.d("YSDK_LOGIN_WX", "wx launch login");

		WxUserLoginRet ret = this.pendingLoginRet;
		// Both tokens must be present; a result with only one of them falls through to the code
		// branch.
		if ((ret != null) && (!StringUtils.isEmpty(ret.accessToken)) &&
				(!StringUtils.isEmpty(ret.refreshToken))) {
			Logger.d("YSDK_USER_WX", "REQUEST_TICKET_WAKEUP_TOKEN_LOGIN");
			Logger.d("YSDK_LOGIN_WX", "wx check token");

			LoginRequest loginRequest = new LoginRequest();
			loginRequest.loginRet = ret;
			loginRequest.requestTime = System.currentTimeMillis();
			loginRequest.loginTypeCode = 7;

			TokenCheckCallback callbackCheck =
					new TokenCheckCallback(loginRequest);

			PhoneAuthLoginRequest request =
					new PhoneAuthLoginRequest(loginRequest.loginTypeCode,
							ret.open_id,
							ret.accessToken,
							ret.refreshToken,
							ret.getRegChannel(),
							0,
							callbackCheck);
			HttpRequestDispatcher.getInstance()
					.enqueue(request);
		} else if ((ret != null) && (!StringUtils.isEmpty(ret.wxCode))) {
			// Reached for an auth reply with errCode 0, which stores the code; the exchange result
			// arrives in TokenCheckCallback.
			Logger.d("YSDK_USER_WX", "REQUEST_TICKET_WAKEUP_CODE_LOGIN");
			Logger.d("YSDK_LOGIN_WX", "wx check first token");

			LoginRequest loginRequest = new LoginRequest();
			loginRequest.requestTime = System.currentTimeMillis();
			loginRequest.loginTypeCode = isLoginIntent ?
					1 :
					6;
			loginRequest.loginRet = ret;

			TokenCheckCallback callbackCheck =
					new TokenCheckCallback(loginRequest);
			WxVerifyCodeRequest request = new WxVerifyCodeRequest(
					"", ret.wxCode, loginRequest.loginTypeCode, callbackCheck);
			HttpRequestDispatcher.getInstance().enqueue(request);
		} else {
			// A non-null pending result keeps the flag and message it got when the intent was
			// handled, so the game sees the original reason.
			int flag = 1;
			WxUserLoginRet retItem;
			if (ret != null) {
				Logger.d("YSDK_USER_WX", "wx login failed");
				retItem = this.pendingLoginRet;
				retItem.ret = 1;
				retItem.platform = 2;
				flag = isLoginIntent ?
						1 :
						8;
			} else {
				Logger.d("YSDK_USER_WX", "wake up login failed, token is not good!");
				retItem = new WxUserLoginRet();
				retItem.ret = 1;
				retItem.platform = 2;
				retItem.msg = "wake up login failed, token is not good!";
				flag = isLoginIntent ?
						1 :
						8;
			}

			notifyLogin(retItem, flag);
			reportLoginResult(flag, retItem, null, System.currentTimeMillis(),
					true);
		}
		// Cleared only after the request or failure report is issued, so a second launch login
		// without a new intent takes the null-result failure path.
		this.pendingLoginRet = null;
	}

	/**
	 * Runs on messageHandler. It fetches the profile of the stored user with the cached access
	 * token. When the cached record fails its freshness check, including a token close to expiry,
	 * the query is not sent and flag 3100 is reported to the given listener or the module
	 * listener.
	 */
	private void queryUserInfoInternal(UserRelationListener relationListener) {
		Logger.d("YSDK_USER_WX", "queryUserInfoAsync");

		RelationRequest relationRequest = new RelationRequest();
		System.currentTimeMillis();
		relationRequest.relationListener = relationListener;

		// getCachedLoginRet never returns null, so ret.ret can be read directly.
		WxUserLoginRet ret = getCachedLoginRet();

		if (ret.ret == 0) {
			relationRequest.openId = ret.open_id;

			RelationCallback callback = new RelationCallback(
					relationRequest);

			WxUserInfoRequest request = new WxUserInfoRequest(
					ret.open_id,
					ret.accessToken,
					callback);

			HttpRequestDispatcher.getInstance()
					.enqueue(request);
		} else {
			Logger.d("YSDK_USER_WX", "get local wechat record failed");
			UserRelationRet retItem = new UserRelationRet();
			retItem.ret = 1;
			retItem.flag = 3100;
			retItem.msg = "get local wechat record failed";
			retItem.info_type = 1;
			retItem.platform = 2;

			if (relationListener != null) {
				Logger.d("notify relation to :" + relationListener.toString());
				relationListener.OnRelationNotify(retItem);
			} else {
				notifyRelation(retItem);
			}
			reportUserInfo(0, retItem.flag, retItem.msg,
					ret.open_id, null, System.currentTimeMillis());
		}
	}

	/**
	 * Runs on loginHandler for startLogin. When WeChat is not installed, it reports type 12 and
	 * opens the QR-code screen, and the result arrives later from that flow. Otherwise it sends an
	 * auth request whose reply returns through handleIntent.
	 */
	private void loginAsync() {

		Logger.d("YSDK_USER_WX", "loginAsync");

		DevTips.logWeChatLoginTroubleshoot();

		// checkWxEnv returns only 2000 (not installed) or 0, so the default branch handles an
		// installed app.
		int supportRet = checkWxEnv();
		WxUserLoginRet errRet = new WxUserLoginRet();
		errRet.platform = 2;

		Logger.d("YSDK_USER_WX", "code :" + supportRet);

		switch (supportRet) {
			// 没装微信
			case 2000:
				Logger.d("YSDK_LOGIN_WX", "wx not install");
				Logger.d("YSDK_USER_WX", "WX NotInstall Enter QRCode");
				errRet.flag = 2000;
				errRet.msg = "Weixin NOT Installed";

				reportLoginResult(12, errRet, null, System.currentTimeMillis(), true);
				launchQrCodeActivity();
				break;

			// 不支持api
			case 2001:
				Logger.d("YSDK_LOGIN_WX", "wx not supportApi");
				errRet.ret = 1;
				errRet.flag = 2001;
				errRet.msg = "Weixin API NOT Support";

				notifyLogin(errRet, 1);
				reportLoginResult(1, errRet, null, System.currentTimeMillis(), true);

				LoginReporter.reportLogin(-1, "1", ePlatform.WX);
				break;

			// 正常调起微信登录
			default:
				SendAuth.Req wxReq = new SendAuth.Req();
				wxReq.scope = "snsapi_userinfo,snsapi_friend,snsapi_message";
				wxReq.state = "none";
				// handleIntent recognises the reply by this transaction string, so the two must
				// stay equal.
				wxReq.transaction = "YSDKAuthLogin";
				Logger.d("YSDK_USER_WX", "wexin sendReq");
				boolean sendReqRet = wxApi.sendReq(wxReq);
				Logger.d("YSDK_USER_WX", "lauchWXPlatForm wx SendReqRet: " + sendReqRet);
				Logger.d("YSDK_LOGIN_WX", "wx sendReq " + sendReqRet);

				// Only a failed send is reported here; a successful send waits for the reply
				// intent.
				if (!sendReqRet) {
					errRet.ret = 1;
					errRet.flag = 2004;
					errRet.msg = "Weixin login fail, sendReq false";
					notifyLogin(errRet, 1);
					reportLoginResult(1, errRet, null, System.currentTimeMillis(), true);
				}
				LoginReporter.reportLogin(sendReqRet ? 0 : -1, "1", ePlatform.WX);
				break;
		}

	}





	/**
	 * Loads the last stored record, which may be null; getCachedLoginRet handles that case.
	 */
	private WxUserLoginRet readLastLoginRet() {
		Logger.d("YSDK_USER_WX", "read Last WXUserLoginRet Form DB");
		return UserInfoManager.loadLastLoginRet();
	}

	/**
	 * Opens the QR-code screen on the current activity and reports type "5".
	 */
	private void launchQrCodeActivity() {
		Logger.d("YSDK_USER_WX", "lauchQRCodeActivity ");
		Logger.d("YSDK_LOGIN_WX", "wx scanLogin");
		QRActivity.enterActivity(YsdkCore.getInstance().getCurrentActivity());
		LoginReporter.reportLogin(0, "5", ePlatform.WX);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	/**
	 * Dispatches the jobs queued on messageHandler: 2 local or auto login, 3 launch login, 4
	 * user-info query, 5 guest retry.
	 */
	void handleMessage2(Message msg) {
		switch (msg.what) {
			case 2:
				// arg1 is 1 when loginWithLocalRecord was called with isAutoLogin true, else 0.
				if (msg.arg1 > 0) {
					Logger.w("YSDK_USER_WX", "localLoginAsync is auto!!!");
					autoLoginAsync();
				} else {
					Logger.w("YSDK_USER_WX", "localLoginAsync is not auto!!!");
					localLoginAsync();
				}

				break;
			case 3:

				doPendingLogin();
				break;
			case 4:

				UserRelationListener ls = null;
				// A missing or wrongly typed obj leaves ls null, and the result then goes to the
				// module listener.
				if ((msg.obj != null) && msg.obj instanceof UserRelationListener) {
					ls = (UserRelationListener) msg.obj;
				} else {
					Logger.w("YSDK_USER_WX", "queryUserInfoAsync listener is null");
				}

				queryUserInfoInternal(ls);
				break;
			case 5:
				Logger.d("YSDK_LOGIN_GUEST", "wx guest login");
				// A guest retry is skipped when obj is not a WxUserLoginRet.
				if (msg.obj instanceof WxUserLoginRet) {
					WxUserLoginRet wxLoginRet = (WxUserLoginRet) msg.obj;
					guestLogin(wxLoginRet, msg.arg1);
				}
				break;
		}
	}

	@Override
	public void setUserListener(UserListener userListener) {
		Logger.d("YSDK_DOCTOR", "WX OK-setUserListener");
		this.listener = userListener;
	}

	/**
	 * Returns at once; the query runs on messageHandler and the result goes to relationListener,
	 * or to the module listener if that is null.
	 */
	@Override
	public void queryUserInfoAsync(UserRelationListener relationListener) {
		Logger.d("YSDK_USER_WX", "WX OK-queryUserInfo");
		Message msg = messageHandler.obtainMessage(4);
		msg.obj = relationListener;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Encodes the flag in arg1 for handleMessage2.
	 */
	@Override
	public void loginWithLocalRecord(boolean isAutoLogin) {
		Logger.d("YSDK_DOCTOR", "WX OK-loginWithLocalRecord");
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = isAutoLogin ? 1 : 0;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Returns the cached record synchronously. If its access token is near expiry, toUserLoginRet
	 * reports flag 3102 and starts a refresh in the background.
	 */
	@Override
	public UserLoginRet getLoginRecord() {
		Logger.d("YSDK_USER_WX", "WX OK-getLoginRecord");
		return toUserLoginRet(getCachedLoginRet());
	}

	/**
	 * Works only after handleIntent has set pendingLoginRet; otherwise doPendingLogin reports a
	 * failure.
	 */
	@Override
	public void loginWithLaunchRecord() {
		Logger.d("YSDK_DOCTOR", "WX OK-loginWithLaunchRecord");
		Message msg = new Message();
		msg.what = 3;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Queued on loginHandler so the auth request runs on looper 0.
	 */
	@Override
	public void startLogin() {
		Logger.d("YSDK_DOCTOR", "WX OK-login");
		Message msg = new Message();
		msg.what = 1;
		loginHandler.sendMessage(msg);
	}

	@Override
	public void notSupportLogin() {
		Logger.d("YSDK_DOCTOR", "WX not support this kind of login");
	}

	/**
	 * Only a WxUserLoginRet can be checked. Any other type is rejected straight to the listener
	 * with ret -1 and flag 8002, without conversion or report.
	 */
	@Override
	public void login(UserLoginRet userLoginRet) {
		if (userLoginRet instanceof WxUserLoginRet) {
			checkLoginToken((WxUserLoginRet) userLoginRet);
		} else {
			Logger.e("YSDK_CG_LOGIN", "userLoginRet type error");
			UserLoginRet loginRet = new WxUserLoginRet();
			loginRet.ret = -1;
			loginRet.flag = 8002;
			listener.OnLoginNotify(loginRet);
		}
	}

	/**
	 * Tags the result with a login type derived from flag, converts it with both tokens attached
	 * and delivers it. Flags 1/6/7/8 give login type 0, 2/3/5 give 1 and 9/10/11 give 2. Any other
	 * flag, such as 12, leaves the login type unchanged.
	 */
	public void notifyLogin(WxUserLoginRet ret, int flag) {
		if (ret == null) {
			ret = new WxUserLoginRet();
			ret.ret = 1;
			ret.flag = 2004;
			ret.msg = "notify game login ret is null";
		}

		if (isWxLoginType(flag)) {
			ret.setLoginType(0);
		} else if (isLocalLoginType(flag)) {
			ret.setLoginType(1);
		} else if (isAutoLoginType(flag)) {
			ret.setLoginType(2);
		}

		Logger.d("YSDK_USER_WX", "notifyGameLogin:" + ret.toString());

		if (this.listener != null) {
			Logger.d("YSDK_LOGIN_WX",
					"notify login ret " + ret.ret + " , flag "
							+ ret.flag);
			// toUserLoginRet may start a token refresh if ret.flag is 102002.
			UserLoginRet userLoginRet = toUserLoginRet(ret);
			this.listener.OnLoginNotify(userLoginRet);
			Logger.d("YSDK_USER_WX", "mWXUserListener.OnLoginNotify");
		} else {
			Logger.w("YSDK_USER_WX", "mWXUserListener not set");
		}

	}

	/**
	 * Same flow as localLoginAsync, but for a result passed in by checkLoginToken instead of the
	 * cached record: check as type 2, refresh as type 3 or fail as type 5.
	 */
	public void localLoginCheck(WxUserLoginRet loginRet){
		Logger.d("YSDK_USER_WX", "localLoginAsync");

		int supportRet = -1;
		if ((loginRet == null) || (loginRet.ret != 0)) {
			if ((loginRet != null) && (102002 == loginRet.flag)) {
				refreshWxToken(3, loginRet);
			} else {
				Logger.d("YSDK_LOGIN_WX", "wx local login async fail");
				WxUserLoginRet retItem = new WxUserLoginRet();
				retItem.platform = 2;
				retItem.ret = 1;
				retItem.flag = 3100;
				retItem.msg = "wx local token invalid";

				notifyLogin(retItem, 5);
				reportLoginResult(5, retItem, null, System.currentTimeMillis(), true);
			}

		} else {
			Logger.d("YSDK_LOGIN_WX", "wx local login async");
			Logger.d("YSDK_USER_WX", "REQUEST_TICKET_CHECK_TOKEN");

			LoginRequest loginRequest = new LoginRequest();

			loginRequest.requestTime = System.currentTimeMillis();
			loginRequest.loginTypeCode = 2;
			loginRequest.loginRet = loginRet;

			TokenCheckCallback callbackCheck = new TokenCheckCallback(loginRequest);

			PhoneAuthLoginRequest request = new PhoneAuthLoginRequest(
					loginRequest.loginTypeCode,
					loginRet.open_id, loginRet.accessToken, loginRet.refreshToken,
					loginRet.getRegChannel(),
					1, callbackCheck);

			HttpRequestDispatcher.getInstance().enqueue(request);
			supportRet = 0;
		}

		LoginReporter.reportLogin(supportRet,
				YsdkCore.getInstance().isUserTipsEnabled() ?
						"7" :
						"8", ePlatform.WX);

	}

	/**
	 * Interactive and launcher codes.
	 */
	boolean isWxLoginType(int flag) {
		return flag == 1 ||
				flag == 6 ||
				flag == 7 ||
				flag == 8;
	}

	boolean isLocalLoginType(int flag) {
		return flag == 5 ||
				flag == 2 ||
				flag == 3;
	}

	boolean isAutoLoginType(int flag) {
		return flag == 11 ||
				flag == 9 ||
				flag == 10;
	}

	/**
	 * Updates the in-memory cache first, then persists the record, so getCachedLoginRet sees the
	 * new tokens without reading storage.
	 */
	private void saveLoginRet(WxUserLoginRet wxLoginRet) {
		Logger.d("YSDK_USER_WX", "save WXUserLoginRet To DB");
		cachedLoginRet = wxLoginRet;

		UserInfoManager.saveLoginRecord(wxLoginRet);
	}

	/**
	 * Chooses the success or failure event from ret.flag alone: flag 0 is a success, every other
	 * value a failure, whatever ret.ret is.
	 */
	void reportLoginOutcome(WxUserLoginRet ret, long beginTime, boolean isCache,
			ReportType loginTypeEnum, Map params) {
		int loginFlag = ret.flag;
		String loginMsg = ret.msg;
		String openId = ret.open_id;

		if (loginFlag == 0) {
			EventReporter2.reportLoginSuccess(loginFlag, loginMsg,
					2, openId, params, beginTime,
					isCache, loginTypeEnum,
					"");

		} else {
			EventReporter2.reportLoginFail(loginFlag, loginMsg,
					2, openId, params, beginTime,
					isCache, loginTypeEnum,
					"");

		}
	}

	/**
	 * Sends a user-info event with type as "ticket"; a null params gets a new map.
	 */
	private void reportUserInfo(int type, int outFlag, String outMsg, String openId, Map params, long beginTime) {
		if (params == null) {
			params = new HashMap();
		}
		params.put("ticket", "" + type);

		EventReporter2.reportEvent("YSDK_User_UserInfo_WX", outFlag, outMsg,
				2, openId, params, beginTime, true);
	}

	/**
	 * Loads the stored record if needed and sets ret, flag and msg on the cached object by
	 * comparing the current time in seconds with the expiry fields. It never returns null: a
	 * missing record causes an exception that is caught and turned into a new result flagged
	 * 102002.
	 */
	private WxUserLoginRet getCachedLoginRet() {
		Logger.d("YSDK_USER_WX", "getWXUserLoginRet");

		WxUserLoginRet errRet;
		try {
			if (this.cachedLoginRet == null) {
				this.cachedLoginRet = readLastLoginRet();
			}

			long curTime = System.currentTimeMillis() / 1000;
			// The refresh token is treated as expired one day early. For example, with
			// refreshTokenExpire 1,000,000, a time of 920,000 exceeds 913,600 and gives flag 3100.
			// An empty refresh token in that window gives the same flag with the no-record
			// message.
			if (curTime > this.cachedLoginRet.refreshTokenExpire - 24 * 60 * 60) {
				if (!(StringUtils.isEmpty(this.cachedLoginRet.refreshToken))) {
					Logger.d("YSDK_USER_WX", "UserLoginRet flag：102003;wx refresh token expired！");
					this.cachedLoginRet.ret = 1;
					this.cachedLoginRet.flag = 3100;
					this.cachedLoginRet.msg = "wx refresh token expired!";
				} else {
					Logger.d("YSDK_USER_WX", "UserLoginRet flag：3100;get login ret failed, on login recrod in db! ");
					this.cachedLoginRet.ret = 1;
					this.cachedLoginRet.flag = 3100;
					this.cachedLoginRet.msg = "get login ret failed, on login recrod in db!";
				}

			} else {
				// The access token is treated as expired 30 minutes early: with accessTokenExpire
				// 5,000, any time after 3,200 gives 102002, which callers answer with a refresh
				// instead of a full login.
				if (curTime > this.cachedLoginRet.accessTokenExpire - 30 * 60) {
					this.cachedLoginRet.ret = 1;
					this.cachedLoginRet.flag = 102002;
					this.cachedLoginRet.msg = "wx access token expired！";
				} else {
					this.cachedLoginRet.ret = 0;
					this.cachedLoginRet.flag = 0;
					this.cachedLoginRet.msg = "wx login succ！";
				}
			}

			return this.cachedLoginRet;
		} catch (Exception e) {
			// This fallback object is not stored in cachedLoginRet, so the next call tries storage
			// again.
			Logger.e("YSDK_USER_WX", "getWXUserLoginRet " + e.getMessage());

			errRet = new WxUserLoginRet();

			errRet.ret = 1;
			errRet.flag = 102002;
			errRet.msg = "wx access token expired！";

			return errRet;
		}

	}

	/**
	 * Copies the result into the public type with platform 2 and two tokens: type 3 holds the
	 * access token and type 4 the refresh token, each with its expiry.
	 */
	private UserLoginRet toUserLoginRet(WxUserLoginRet ret) {
		Logger.d("YSDK_USER_WX", "WXUserLoginRet2UserLoginRet");
		UserLoginRet outRet = new UserLoginRet(ret);
		outRet.platform = 2;

		if (ret != null) {
			UserToken token = new UserToken();
			token.type = 3;
			token.value = ret.accessToken;
			token.expiration = ret.accessTokenExpire;
			outRet.token.add(token);

			UserToken token2 = new UserToken();
			token2.type = 4;
			token2.value = ret.refreshToken;
			token2.expiration = ret.refreshTokenExpire;
			outRet.token.add(token2);

			// A near-expiry access token is reported as flag 3102 while a type 3 refresh of the
			// cached record is started; the refreshed result later reaches the listener through
			// TokenCheckCallback.
			if (102002 == ret.flag) {
				Logger.d("YSDK_USER_WX", "getWXUserLoginRet, access token expired, ysdk auto refresh");
				outRet.flag = 3102;
				outRet.msg = ret.msg + "ysdk Login_CheckingToken now";
				refreshWxToken(3, cachedLoginRet);
			}
		}

		return outRet;
	}

	/**
	 * Returns 2000 when the app is not installed, else 0; wxApi must have been created in
	 * initModule.
	 */
	private int checkWxEnv() {
		Logger.d("YSDK_USER_WX", "checkWXEnv");

		if (!(wxApi.isWXAppInstalled())) {
			Logger.d("weixin not install");
			return 2000;
		}
		return 0;
	}

	/**
	 * Sends a refresh request for loginRet under the given type code. TokenCheckCallback then
	 * handles the reply, saving and notifying as for any other check.
	 */
	private void refreshWxToken(int loginType, WxUserLoginRet loginRet) {
		Logger.d("YSDK_USER_WX", "refreshWXToken");

		if (loginRet == null) {
			return;
		}
		long curTime = System.currentTimeMillis() / 1000;

		// Allows at most one refresh per 60 seconds: with lastRefreshTime 1000, a call at 1030 is
		// dropped and one at 1060 goes out. The initial value 0 lets the first call through.
		if (curTime - lastRefreshTime < 60) {
			Logger.d("YSDK_USER_WX", "a refreshWXToken send less than one minute, this one is abandoned");
			return;
		}
		lastRefreshTime = System.currentTimeMillis() / 1000;
		LoginRequest loginRequest = new LoginRequest();

		loginRequest.requestTime = System.currentTimeMillis();
		loginRequest.loginTypeCode = loginType;
		loginRequest.loginRet = loginRet;

		TokenCheckCallback callbackCheck = new TokenCheckCallback(
				loginRequest);

		PhoneAuthLoginRequest phoneAuthLoginRequest = new PhoneAuthLoginRequest(
				loginRequest.loginTypeCode,
				loginRet.open_id, loginRet.accessToken,
				loginRet.refreshToken, loginRet.getRegChannel(),
				0, callbackCheck);
		HttpRequestDispatcher.getInstance().enqueue(phoneAuthLoginRequest);
	}

	/**
	 * Report settings for one login type: loginType is the report string, which reportLoginResult
	 * may rewrite, and loginTypeEnum is the ReportType.
	 */
	static class LoginConfig {

		public LoginConfig(String logTag, String loginType,
				ReportType loginTypeEnum) {
			this.loginType = loginType;
			this.loginTypeEnum = loginTypeEnum;
		}

		private String loginType;

		private ReportType loginTypeEnum;
	}

	/**
	 * Carries the per-query listener and the open id used for reports and for the cache fallback;
	 * the listener may stay null.
	 */
	static class RelationRequest {

		public UserRelationListener relationListener;
		public String openId;

		public RelationRequest() {
			this.openId = "";
			this.relationListener = null;
		}
	}

	/**
	 * Receives the user-info response and passes it to handleRelationResult together with the
	 * request it was created for.
	 */
	private class RelationCallback implements ResultCallback2 {

		private WxUserModule.RelationRequest relationRequest;

		public RelationCallback(WxUserModule.RelationRequest result) {
			this.relationRequest = result;
		}

		public void onRelationResponse(WXUserInfoResponse response) {
			WxUserModule.this.handleRelationResult(response, this.relationRequest);
		}

		@Override
		public void onResult(Object obj) {
			onRelationResponse((WXUserInfoResponse) obj);
		}
	}

	/**
	 * Receives the outcome of the anti-addiction check that onTokenValid starts. Each method ends
	 * the login for loginRequest, except onError, which requeues it as a guest login.
	 */
	protected class RealNameCallback implements InstructionCallback {

		private WxUserModule.LoginRequest loginRequest;

		public RealNameCallback(WxUserModule.LoginRequest request) {
			this.loginRequest = request;
		}

		/**
		 * Treats a pause as a visitor login: the result is forced to success, saved, notified and
		 * reported.
		 */
		@Override
		public void onPause() {
			WxUserLoginRet wxUserLoginRet = loginRequest.loginRet;
			wxUserLoginRet.ret = 0;
			wxUserLoginRet.flag = 0;
			wxUserLoginRet.msg = "visitor login";

			saveLoginRet(wxUserLoginRet);
			notifyLogin(loginRequest.loginRet, loginRequest.loginTypeCode);
			reportLoginResult(loginRequest.loginTypeCode,
					loginRequest.loginRet,
					null, loginRequest.requestTime, true);
		}

		/**
		 * The user has not registered a real name; the login fails with flag 3101 and nothing is
		 * saved.
		 */
		@Override
		public void onStop() {
			WxUserLoginRet ret = loginRequest.loginRet;
			ret.ret = 1;
			ret.flag = 3101;
			ret.msg = "user not register realname";

			notifyLogin(ret, loginRequest.loginTypeCode);
			reportLoginResult(loginRequest.loginTypeCode, ret, null, loginRequest.requestTime, true);

		}

		/**
		 * Real-name registration is needed; the login fails with flag 3103 and nothing is saved.
		 */
		@Override
		public void onStart() {
			WxUserLoginRet ret = loginRequest.loginRet;
			ret.ret = 1;
			ret.flag = 3103;
			ret.msg = "user need register realname";

			notifyLogin(ret, loginRequest.loginTypeCode);
			reportLoginResult(loginRequest.loginTypeCode, ret, null,
					loginRequest.requestTime, true);
		}

		/**
		 * The login succeeds with anti-addiction instructions: the record is saved, marked and
		 * then delivered.
		 */
		@Override
		public void onResult(AntiAddictRet ret) {
			saveLoginRet(loginRequest.loginRet);
			loginRequest.loginRet.hasAddictInstructions = true;
			notifyLogin(loginRequest.loginRet, loginRequest.loginTypeCode);
			reportLoginResult(loginRequest.loginTypeCode, loginRequest.loginRet,
					null, loginRequest.requestTime, true);
		}

		/**
		 * Posts message 5 so guestLogin retries the same result as a visitor on messageHandler,
		 * with errorCode passed as the visitor switch.
		 */
		@Override
		public void onError(int errorCode) {
			Message msg = new Message();
			msg.what = 5;
			msg.arg1 = errorCode;
			msg.obj = loginRequest.loginRet;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Handles the server reply for every token check, refresh and code exchange. The LoginRequest
	 * it was built with decides the login type used for saving, reporting and notifying.
	 */
	protected class TokenCheckCallback implements ResultCallback2 {

		private LoginRequest loginRequest;

		public TokenCheckCallback(LoginRequest request) {
			this.loginRequest = request;
		}

		/**
		 * Reports the raw response first, then sends a success to onTokenValid and a failure to
		 * checkTokenResult.
		 */
		public void onTokenCheckResponse(WxLoginResult tokenCheckResult) {
			Logger.d("YSDK_USER_WX", "loginType:" + this.loginRequest.loginTypeCode);
			Logger.d("YSDK_USER_WX", tokenCheckResult.toString());
			reportTokenCheck(tokenCheckResult);
			Logger.d("YSDK_LOGIN_WX", "wx check token " + tokenCheckResult.ret + " , flag " + tokenCheckResult.errorCode);

			// Only ret 0 is a success.
			if (tokenCheckResult.ret == 0) {
				onTokenValid(tokenCheckResult);
			} else if (checkTokenResult(tokenCheckResult)) {
				return;
			} else {
				// A failed visitor login (the re-check after the anti-addiction error) closes the
				// registration window the anti-addiction flow opened, as the guest login does.
				if (this.loginRequest.isVisitor) {
					AddictionTimeTracker.getInstance().onRegisterWindowClose();
				}
			}
		}

		/**
		 * Returns true only for auto types 9 and 10 with errors 100000, 100101, 100102 or -65. In
		 * that case the "YSDKAutoLogin" task is cancelled and nothing is reported or notified.
		 * Every other failure is reported and notified with flag 100105, carrying the server error
		 * code.
		 */
		private boolean checkTokenResult(WxLoginResult loginResult) {
			if ((9 == this.loginRequest.loginTypeCode) ||
					(10 == this.loginRequest.loginTypeCode)) {
				if ((100000 == loginResult.errorCode) ||
						(100101 == loginResult.errorCode) ||
						(100102 == loginResult.errorCode) ||
						(-65 == loginResult.errorCode)) {
					// A missing task is skipped; true is returned either way.
					BaseTask2 cacheTask = BackgroundTaskManager
							.getInstance().getTask("YSDKAutoLogin");
					if (cacheTask != null) {
						cacheTask.cancel();
					}
					return true;
				}

			}

			WxUserLoginRet ret = new WxUserLoginRet();
			ret.ret = 1;
			ret.flag = 100105;
			ret.errorCode = loginResult.errorCode;
			ret.msg = loginResult.msg;
			ret.open_id = loginResult.openId;

			reportLoginResult(this.loginRequest.loginTypeCode, ret, null, this.loginRequest.requestTime, true);

			notifyLogin(ret, this.loginRequest.loginTypeCode);
			return false;
		}

		/**
		 * Merges the server result into the request's login result, then finishes the login
		 * directly or hands it to the anti-addiction flow.
		 */
		private void onTokenValid(WxLoginResult loginResult) {
			this.loginRequest.loginRet.applyWxLogin(loginResult);

			// auto logins are saved and reported before the anti-addiction check
			if (!WxUserModule.this.isNotAutoLoginType(this.loginRequest)) {
				saveLoginRet(loginRequest.loginRet);
				reportLoginResult(loginRequest.loginTypeCode,
						loginRequest.loginRet,
						null, loginRequest.requestTime, true);
			}

			// When this returns true, RealNameCallback finishes the login, so nothing more is
			// saved or notified here.
			if (AddictionTimeTracker.getInstance().checkAntiAddictionLoginRules(
					loginResult.judgeLoginData, loginResult.visitorLoginData, new RealNameCallback(loginRequest),
					loginRequest.isVisitor)) {
				return;
			}

			// Auto types reach this point too, so they are saved and reported a second time.
			saveLoginRet(loginRequest.loginRet);

			reportLoginResult(this.loginRequest.loginTypeCode, this.loginRequest.loginRet,
					null, this.loginRequest.requestTime, true);

			notifyLogin(this.loginRequest.loginRet, this.loginRequest.loginTypeCode);

		}

		/**
		 * Sends the raw response, the request state and the token lifetimes as an event tagged
		 * with the request type's ReportType. Failures only log, so they never block the login
		 * flow.
		 */
		private void reportTokenCheck(WxLoginResult loginResult) {
			try {
				Map param = new HashMap();
				param.put("wx_login_request", loginRequest.loginRet.toString());
				param.put("wx_login_response_errcode", String.valueOf(loginResult.errorCode));
				param.put("loginType", String.valueOf(loginRequest.loginRet.getLoginType()));
				long curTime = System.currentTimeMillis();
				// Lifetimes are the expiry fields minus the current time in milliseconds, divided
				// by 1000.
				param.put("wx_login_atk_expire_second", String.valueOf((loginRequest.loginRet.accessTokenExpire - curTime) / 1000));
				param.put("wx_login_rtk_expire_second", String.valueOf((loginRequest.loginRet.refreshTokenExpire - curTime) / 1000));

				LoginConfig config = null;
				if (loginConfigs.containsKey(this.loginRequest.loginTypeCode)) {
					config = (LoginConfig) loginConfigs.get(this.loginRequest.loginTypeCode);
				}
				if (config == null) {
					config = new LoginConfig("YSDK_User_Login_FirstLogin_WX", "0", ReportType.Default);
				}

				EventReporter2.reportEventWithTarget(
						"YSDK_Wx_Login_Response",
						loginResult.errorCode, loginResult.msg,
						2,
						loginResult.openId, param,
						this.loginRequest.requestTime, true, config.loginTypeEnum, "");
			} catch (Exception e) {
				Logger.e("YSDK_USER_WX", e);
			}

		}

		@Override
		public void onResult(Object o) {
			onTokenCheckResponse((WxLoginResult) o);
		}
	}

	/**
	 * State of one login attempt, shared by the callbacks of that attempt; the callbacks update
	 * loginRet in place.
	 */
	protected class LoginRequest {

		public long requestTime;
		public WxUserLoginRet loginRet;
		public int loginTypeCode;
		public boolean isVisitor;

		public LoginRequest() {
			this.loginRet = new WxUserLoginRet();
			this.loginTypeCode = 0;
			this.isVisitor = false;
		}
	}

	/**
	 * Forwards messages on looper 1 to handleMessage2.
	 */
	private class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			WxUserModule.this.handleMessage2(msg);
		}
	}

	/**
	 * Runs only message 1, the interactive login, on looper 0; other codes are ignored.
	 */
	private class LoginHandler extends Handler {

		public LoginHandler(Looper looper) {
			super(looper);
		}


		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 进行登录
				Logger.d("YSDK_USER_WX", "loginAsync");
				loginAsync();
			}
		}
	}
}
