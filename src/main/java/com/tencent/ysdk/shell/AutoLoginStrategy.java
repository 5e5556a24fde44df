/*
 * Login strategy that ignores the activity and triggers automatic login; it uses no login UI, so
 * attachLoginUi does nothing.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.IYSDKLoginUi;
import com.tencent.ysdk.module.user.IYsdkLoginStrategy;

public class AutoLoginStrategy implements IYsdkLoginStrategy {
	@Override
	public void login(Activity activity) {
		YSDKApi.autoLogin();
	}

	@Override
	public void attachLoginUi(IYSDKLoginUi ui) {
	}
}
