/*
 * Handles guest login: login() posts message 1 to a handler on the looper that YsdkCore returns
 * for 0, and the handler sends a verify request built from the last saved guest record.
 * LoginCallback turns the server reply into an ExtendedLoginRet and runs the anti-addiction rules,
 * whose outcome decides whether the record is saved. After that, the UserListener is notified with
 * a platform-7 UserLoginRet and a login event is reported. cachedLoginRet is shared by the load,
 * save and logout paths, and onInit must run before login because it creates the handler.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

public class GuestUserModule extends BaseModule implements GuestModule {
	/**
	 * Created in onInit; login() and the anti-addiction error path both post to it, so they need
	 * onInit to have run.
	 */
	private Handler handler;
	private UserListener listener;
	/**
	 * Loaded lazily from the database, replaced on every save and cleared on logout.
	 */
	private ExtendedLoginRet cachedLoginRet = null;

	private ExtendedLoginRet getGuestLoginRet() {
		Logger2.debug("YSDK_USER_GUEST", "getGuestLoginRet");
		if (cachedLoginRet == null) {
			cachedLoginRet = loadLastLoginRet();
		}

		return cachedLoginRet;
	}

	private void requestGuestLogin() {
		Logger2.debug("YSDK_DOCTOR", "Guest OK-loginAsync");
		Logger2.debug("YSDK_LOGIN_GUEST", "request guest login");
		// Start time is in seconds and flows through LoginCallback into the event report.
		long startTime = System.currentTimeMillis() / 1000L;
		LoginCallback callback = new LoginCallback(startTime, false);
		UserLoginRet lastLoginRet = getGuestLoginRet();
		// Reads open_id and reg channel straight off the stored record, so a saved guest record is
		// expected to exist.
		GuestVerifyLoginRequest request = new GuestVerifyLoginRequest(lastLoginRet.open_id, lastLoginRet.getRegChannel(), callback);
		HttpRequestDispatcher.getInstance().enqueue(request);
		LoginReporter.report(0, "1", ePlatform.Guest);
	}

	private ExtendedLoginRet loadLastLoginRet() {
		Logger2.debug("YSDK_USER_GUEST", "read Last GuestUserLoginRet Form DB");
		return GuestLoginDb.readLastLoginRet();
	}

	/**
	 * Marks the result as platform 7 and, when a source record exists, appends a type-5 token
	 * carrying its extraData.
	 */
	private UserLoginRet toUserLoginRet(ExtendedLoginRet guestLoginRet) {
		Logger2.debug("YSDK_USER_GUEST", "GuestUserLoginRet2UserLoginRet");
		UserLoginRet loginRet = new UserLoginRet(guestLoginRet);
		//指定实际平台为游客 7
		loginRet.platform = 7;
		if (guestLoginRet != null) {
			UserToken token = new UserToken();
			token.type = 5;
			token.value = guestLoginRet.extraData;
			loginRet.token.add(token);
		}

		return loginRet;
	}

	/**
	 * Re-sends verification with checkSwitch true and the status code as the visitor switch; the
	 * request uses the stored record, while extraData only gates whether it is sent.
	 */
	private void reportLoginCheck(ExtendedLoginRet extraData, int flag) {
		if (extraData != null) {
			long startTime = System.currentTimeMillis() / 1000L;
			LoginCallback callback = new LoginCallback(startTime, true);
			UserLoginRet lastLoginRet = getGuestLoginRet();
			GuestVerifyLoginRequest request = new GuestVerifyLoginRequest(lastLoginRet.open_id, lastLoginRet.getRegChannel(), callback);
			request.setVisitorSwitch(flag);
			HttpRequestDispatcher.getInstance().enqueue(request);
		}
	}

	/**
	 * If filling the property map throws, the partial map is still reported; flag 0 counts as
	 * success and any other flag as failure.
	 */
	private void reportGuestLogin(ExtendedLoginRet response, long startTime) {
		Logger2.debug("reportGuestLogin");
		Map properties = new HashMap();
		try {
			properties.put("isFirst", String.valueOf(response.getUserType()));
			properties.put("channel", YsdkCore.getInstance().getChannel());
			properties.put("regChannel", response.getRegChannel());
			properties.put("offerid", YsdkCore.getInstance().getOfferId());
			properties.put("loginPlatform", "guest");
			properties.put("loginType", "6");
			properties.put("loginErrorCode", String.valueOf(response.flag));
			properties.put("loginResponseErrorCode", String.valueOf(response.errorCode));
			properties.put("loginIsVisitor", AddictionTimeTracker.getInstance().isAntiAddictionActive() ? "1" : "0");
			Logger2.debug("loginIsVisitor" + (AddictionTimeTracker.getInstance().isAntiAddictionActive() ? "1" : "0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (response.flag == 0) {
			EventReporter2.reportLoginSuccess(response.flag, response.msg, 7, response.open_id, properties, startTime, true, ReportType.Click, "");
		} else {
			EventReporter2.reportLoginFail(response.flag, response.msg, 7, response.open_id, properties, startTime, true, ReportType.Click, "");
		}
	}

	/**
	 * A null response becomes a ret 1, flag 3000 failure, so a set listener always receives a
	 * result; with no listener nothing is sent.
	 */
	private void notifyLoginResult(ExtendedLoginRet response) {
		if (response == null) {
			response = new ExtendedLoginRet();
			response.ret = 1;
			response.flag = 3000;
			response.msg = "notify game login ret is null";
		}

		response.setLoginType(0);
		if (this.listener != null && response != null) {
			Logger2.debug("YSDK_LOGIN_GUEST", "login notify ret " + response.ret + " , flag " + response.flag);
			UserLoginRet userLoginRet = toUserLoginRet(response);
			this.listener.OnLoginNotify(userLoginRet);
		}
	}

	/**
	 * The cache is updated before the write, so later reads return this record even if the save
	 * returns false.
	 */
	private boolean saveLoginRetToDb(ExtendedLoginRet response) {
		Logger2.debug("YSDK_USER_GUEST", "save saveGuestLoginRetToDB To DB");
		cachedLoginRet = response;
		return GuestLoginDb.saveLoginRet(response);
	}

	private class LoginHandler extends Handler {
		public LoginHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 1 starts a login; message 2 re-checks with arg1 as the status code and obj
			// as the login record; other codes are ignored.
			switch (msg.what) {
				case 1:
					Logger2.debug("YSDK_USER_GUEST", "loginAsync");
					GuestUserModule.this.requestGuestLogin();
					break;
				case 2:
					if (msg.obj instanceof ExtendedLoginRet) {
						GuestUserModule.this.reportLoginCheck((ExtendedLoginRet) msg.obj, msg.arg1);
					}
			}

		}
	}

	@Override
	public void onInit() {
		super.onInit();
		Logger2.debug("YSDK_USER_GUEST", "GuestUserModule init start");
		Looper looper = YsdkCore.getInstance().getLooper(0);
		this.handler = new LoginHandler(looper);
		Logger2.debug("YSDK_USER_GUEST", "GuestUserModule init end");
	}

	@Override
	public Object getPlatform() {
		return 7;
	}

	@Override
	public void logout() {
		Logger2.debug("YSDK_USER_GUEST", "Guest OK-logout");
		// Every stored row is removed and the cache cleared, so the next getGuestLoginRet reads
		// the now-empty table again.
		int deletedNum = GuestLoginDb.deleteAll();
		cachedLoginRet = null;
		Logger2.debug("logoutAsync userNum:" + deletedNum);
	}

	@Override
	public void setUserListener(UserListener listener) {
		Logger2.debug("YSDK_DOCTOR", "Guest OK-setUserListener");
		this.listener = listener;
	}

	/**
	 * Always reports failure (ret 1, flag 3201, platform 7), sent to the given listener or, when
	 * that is null, to the module's UserListener.
	 */
	@Override
	public void queryUserInfo(UserRelationListener listener) {
		Logger2.debug("YSDK_DOCTOR", "Guest OK-queryUserInfo");
		UserRelationRet ret = new UserRelationRet();
		ret.info_type = 1;
		ret.platform = 7;
		ret.ret = 1;
		ret.flag = 3201;
		if (listener != null) {
			Logger2.debug("notify relation to :" + listener.toString());
			listener.OnRelationNotify(ret);
		} else {
			this.listener.OnRelationNotify(ret);
		}
	}

	@Override
	public void loginWithLocalRecord(boolean auto) {
		Logger2.debug("YSDK_DOCTOR", "Guest OK-loginWithLocalRecord");
	}

	/**
	 * 获取游客登录票据
	 * @return UserLoginRet 游客登录票据
	 */
	@Override
	public UserLoginRet getLoginRecord() {
		Logger2.debug("YSDK_DOCTOR", "Guest OK-getLoginRecord");
		return toUserLoginRet(getGuestLoginRet());
	}

	@Override
	public void loginWithCloudRecord(UserLoginRet loginRet) {
		Logger2.debug("YSDK_DOCTOR", "Guest not support loginWithCloudRecord");
	}

	@Override
	public void notSupportWxLogin() {
		Logger2.debug("YSDK_DOCTOR", "Guest WX not support this kind of login");
	}

	@Override
	public void loginWithLaunchRecord() {
		Logger2.debug("YSDK_DOCTOR", "Guest OK-loginWithLaunchRecord");
	}

	@Override
	public void login() {
		Logger2.debug("YSDK_DOCTOR", "Guest OK-login");
		// Posting moves the network request onto the handler's looper thread instead of the
		// caller's.
		Message msg = new Message();
		msg.what = 1;
		this.handler.sendMessage(msg);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public WakeupRet handleIntent(Intent intent) {
		Logger2.debug("YSDK_DOCTOR", "Guest OK-handleIntent");
		return null;
	}

	@Override
	public UserLoginRet createEmptyLoginRet() {
		return new ExtendedLoginRet();
	}

	/**
	 * checkSwitch is false for a normal login and true for the re-check sent by reportLoginCheck.
	 */
	private class LoginCallback implements ResultCallback2<LoginResponse> {
		private long startTime = 0L;
		private boolean checkSwitch = false;

		LoginCallback(long time, boolean checkLogin) {
			this.startTime = time;
			this.checkSwitch = checkLogin;
		}

		@Override
		public void onResult(LoginResponse response) {
			Logger2.debug("YSDK_LOGIN_GUEST", "check token ret " + response.ret + " , flag " + response.flag);
			if (response.ret == 0) {
				final ExtendedLoginRet loginRet = new ExtendedLoginRet();
				loginRet.copyFrom(response);
				// When the rules return true the callbacks below finish the login; when false the
				// login completes directly after this call.
				boolean canlogin = AddictionTimeTracker.getInstance().checkAntiAddictionLoginRules(response.getAntiAddictData(), response.getAntiAddictExtra(), new InstructionCallback() {
					// Real-name registration required: reported as ret 1, flag 3103, and nothing
					// is saved.
					@Override
					public void onStart() {
						loginRet.ret = 1;
						loginRet.flag = 3103;
						loginRet.msg = "user need register realname";
						notifyLoginResult(loginRet);
						reportGuestLogin(loginRet, startTime);
					}

					// Defers a re-check to the handler as message 2 carrying the status code,
					// which ends in reportLoginCheck.
					@Override
					public void onError(int statusCode) {
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = statusCode;
						msg.obj = loginRet;
						handler.sendMessage(msg);
					}

					// The rules allowed login: the record is saved, then notified and reported.
					@Override
					public void onResult(AntiAddictRet response) {
						saveLoginRetToDb(loginRet);
						notifyLoginResult(loginRet);
						reportGuestLogin(loginRet, startTime);
					}

					// Overrides the server result into a successful visitor login (ret 0, flag 0)
					// and saves it.
					@Override
					public void onPause() {
						loginRet.ret = 0;
						loginRet.flag = 0;
						loginRet.msg = "visitor login";
						saveLoginRetToDb(loginRet);
						notifyLoginResult(loginRet);
						reportGuestLogin(loginRet, startTime);
					}

					// Not registered: ret 1, flag 3101, and the record is not saved.
					@Override
					public void onStop() {
						loginRet.ret = 1;
						loginRet.flag = 3101;
						loginRet.msg = "user not register realname";
						notifyLoginResult(loginRet);
						reportGuestLogin(loginRet, startTime);
					}

				}, checkSwitch);
				if (canlogin) {
					return;
				}

				saveLoginRetToDb(loginRet);
				notifyLoginResult(loginRet);
				reportGuestLogin(loginRet, startTime);
			} else {
				// Failure keeps the server flag as errorCode under flag 100105, e.g. server flag 5
				// gives flag 100105 with errorCode 5; re-checks also close the register window.
				ExtendedLoginRet loginRet = new ExtendedLoginRet();
				loginRet.ret = 1;
				loginRet.flag = 100105;
				loginRet.errorCode = response.flag;
				loginRet.msg = response.msg;
				notifyLoginResult(loginRet);
				reportGuestLogin(loginRet, startTime);
				if (checkSwitch) {
					AddictionTimeTracker.getInstance().onRegisterWindowClose();
				}
			}
		}

	}
}
