/*
 * Parses a config pull response. Base fields come from parseBase, and the sdk_conf object is
 * extracted from data only when ret is 0. The raw response is kept in either case.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * 拉取配置接口的统一响应封装。
 */
public class PullConfigResponse extends BaseResponse {

    private JsonResponse response;
    private JSONObject sdkConf;

    public PullConfigResponse() {
    }

    @Override
    public void onResponse(JsonResponse response) {
        this.response = response;
        super.parseBase(response);
        // On a nonzero ret getSdkConf returns null. It also returns null when data or sdk_conf is
        // missing or is not a JSON object.
        if (ret == 0) {
            parseSdkConf(response);
        } else {
            Logger2.warn("YSDK_RSP", "PullNewConfigResponse failed: " + response.toString());
        }
    }

    private void parseSdkConf(JsonResponse response) {
        if (response == null) {
            return;
        }
        if (!response.has("data")) {
            return;
        }
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return;
        }
        if (!data.has("sdk_conf")) {
            return;
        }
        sdkConf = data.optJSONObject("sdk_conf");
    }

    public JsonResponse getResponse() {
        return response;
    }

    public JSONObject getSdkConf() {
        return sdkConf;
    }
}
