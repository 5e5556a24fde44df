/*
 * Checks a phone number and nation code, then sends an SMS code request and passes the outcome to
 * the listener.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

public class SendPhoneSmsCodePresenterImpl implements SendSmsCodePresenter {
	private ResultListener view;

	public SendPhoneSmsCodePresenterImpl(ResultListener view) {
		this.view = view;
	}

	@Override
	public void onEvent(String mobile, String nationCode) {
		// Empty input is reported through onProgress with a fixed code, and no request is sent.
		if (TextUtils.isEmpty(mobile)) {
			view.onProgress(1, 101415, -1);
			return;
		}
		if (TextUtils.isEmpty(nationCode)) {
			view.onProgress(1, 101416, -1);
			return;
		}
		SmsCodeRequest smsCodeRequest = new SmsCodeRequest(mobile, nationCode, new ResultCallback2<SendSmsVerifyCodeResponse>() {
			@Override
			public void onResult(SendSmsVerifyCodeResponse rsp) {
				Logger2.log("YSDK.SendPhoneSmsCodePresenterImpl", "sendSmsCode " + rsp.toString());
				// Only ret 0 counts as success; any other result passes ret and the response code
				// to onProgress.
				if (rsp.ret == 0) {
					view.onResult(rsp);
				} else {
					view.onProgress(1, rsp.ret, rsp.getCode());
				}
			}
		});
		HttpRequestDispatcher.getInstance().enqueue(smsCodeRequest);
	}

}
