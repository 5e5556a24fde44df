/*
 * Completes an in-game login from an AccountInfo. Invalid accounts fail with 103104, WX accounts
 * become a successful WX login result directly, QQ accounts exchange their code through a
 * QqCodeLoginRequest, and any other platform fails with 8004.
 */
package com.tencent.ysdk.shell;

public class QQGameInnerLoginHandler implements LoginHandler {
	@Override
	public void onResult(AccountInfo account, LoginResultCallback callback) {

		if(!AccountInfo.isValid(account)){
			callback.onError(103104,"free login params invalid");
			return;
		}
		YsdkLog.debug("YSDK_CG_LOGIN","gameInner login");
		dispatchLogin(account,callback);
	}

	private void handleQQLogin(AccountInfo info) {
		YsdkLog.debug("YSDK_CG_LOGIN","handleQQGameInnerLogin");
		// The QQ result goes to TencentHolder.notifyLogin; the LoginResultCallback is used only
		// for the error cases.
		QqCodeLoginRequest request = new QqCodeLoginRequest(info, new ResultCallback2() {
			public void onLoginResponse(CloudGameQqLoginResponse response) {

				QQUserLoginRet qqLoginRet = response.toLoginResult();
				TencentHolder.getInstance().notifyLogin(qqLoginRet);

			}

			@Override
			public void onResponse(Object response) {
				onLoginResponse((CloudGameQqLoginResponse) response);
			}
		});
		HttpRequestDispatcher.getInstance().enqueue(request);
	}

	private void handleWXLogin(AccountInfo info) {
		// No network call is made: the account's code is passed on with ret and flag 0, empty pf
		// fields and the current time.
		WxUserLoginRet wxLoginRet = new WxUserLoginRet();
		wxLoginRet.ret = 0;
		wxLoginRet.flag = 0;
		wxLoginRet.wxCode = info.getCode();
		wxLoginRet.create_timestamp = System.currentTimeMillis();
		wxLoginRet.pf = "";
		wxLoginRet.pf_key = "";
		WxApiHolder.getInstance().notifyLogin(wxLoginRet);
	}

	private  void dispatchLogin(AccountInfo accountInfo, LoginResultCallback callback) {

		switch (accountInfo.getPlatform()) {
			case WX:
				handleWXLogin(accountInfo);
				break;
			case QQ:
				handleQQLogin(accountInfo);
				break;
			default:
				callback.onError(8004, "no support this platform:"
						+ accountInfo.getPlatform().pfStr());
		}
	}
}
