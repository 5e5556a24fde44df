/*
 * A BaseRequest of request type 2. Both real and empty responses become a plain ApiResult, parsed
 * from the status code and the JSON response.
 */
package com.tencent.ysdk.shell;

public class OauthRequest extends BaseRequest {
	public OauthRequest(String unionId, String unionUid, ResultCallback2 callback2) {
		super(unionId,unionUid, callback2);
	}

	@Override
	protected ApiResult buildResult(int code, JsonResponse jsonResponse) {
		ApiResult result = new ApiResult();
		result.parse(code, jsonResponse);
		return result;
	}

	@Override
	protected int getRequestType() {
		return 2;
	}

	@Override
	protected ApiResult createEmptyResult() {
		return new ApiResult();
	}
}
