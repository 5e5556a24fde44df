/*
 * Contract for handling a JSON login-related response and reporting through a previously set
 * AntiAddictCallback.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

public interface ApiHandler {

	void setCallback(AntiAddictCallback callback);

	boolean handleResponse(PhoneUserLoginRet previousResult, JSONObject response, JSONObject requestParams,
			boolean isRetry, String functionName);
	
}
