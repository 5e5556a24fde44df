/*
 * Fetches the rule config for the hot update. The URL carries the plug-in host version and the
 * common parameters of the last login record, and both the success and error paths hand a
 * PullConfigResponse to the optional callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Pulls the rule config (ysdk_rules, ysdk_switch_rules, plugin_rules) for the hot update; the
 * reply is read as a PullConfigResponse.
 */
class PullConfigRequest extends RequestBase {
    private final ResultCallback2<PullConfigResponse> callback;

    PullConfigRequest(ResultCallback2<PullConfigResponse> callback) {
        super("/config/pull_config");
        this.callback = callback;
    }

    /**
     * The reply is parsed into a fresh PullConfigResponse; a null callback means the result is
     * dropped.
     */
    @Override
    protected void onJsonResult(int retCode, JsonResponse respData) {
        PullConfigResponse response = new PullConfigResponse();
        response.parseResponse(retCode, respData);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    /**
     * Errors reach the callback as a PullConfigResponse carrying the code and message, so the
     * caller checks one type in both cases.
     */
    @Override
    protected void onErrorResult(int retCode, String retMsg) {
        PullConfigResponse response = new PullConfigResponse();
        response.setError(retCode, retMsg);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    protected String getApiName() {
        // With no login record the platform falls back to ePlatform.None and the openId to an
        // empty string, so the pull also works before any login.
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        ePlatform platform = ret == null ? ePlatform.None : ePlatform.getEnum(ret.platform);
        String openId = ret == null || ret.open_id == null ? "" : ret.open_id;
        try {
            // The query string starts with plugin_host_version, and buildParams appends the
            // remaining common parameters after it.
            return getUrl() + "?plugin_host_version=" + PluginManager.PLUGIN_HOST_VERSION + buildParams(platform, openId);
        } catch (Exception e) {
            // On failure an empty URL is returned in place of a request address.
            Logger2.error("YSDK_NEW_CONFIG", "build params fail " + e.getMessage());
            return "";
        }
    }
}
