/*
 * Callback for an anti-addiction check tied to a phone login: result, error, completion.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

public interface AntiAddictCallback {
	void onResult(PhoneUserLoginRet result, AntiAddictRet msg);

	void onError(PhoneUserLoginRet result);

	void onComplete(PhoneUserLoginRet result);
}
