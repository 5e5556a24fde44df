package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Pulls the cloud switch settings; the reply is read as a ConfigResult.
 */
class CloudSettingsRequest extends RequestBase {
    private final CloudRequestParams params;
    private final ResultCallback2 listener;

    CloudSettingsRequest(CloudRequestParams params, ResultCallback2 listener) {
        super("/config/get_switch");
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected void onJsonResult(int retCode, JsonResponse respData) {
        ConfigResult result = new ConfigResult();
        result.parseResponse(retCode, respData);
        if (listener != null) {
            listener.onResponse(result);
        }
    }

    @Override
    protected void onErrorResult(int retCode, String retMsg) {
        ConfigResult result = new ConfigResult();
        result.setError(retCode, retMsg);
        if (listener != null) {
            listener.onResponse(result);
        }
    }

    @Override
    protected String getApiName() {
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("so_md5", UrlEncoder.encode(params.soMd5));
        extra.put("channel_id", UrlEncoder.encode(params.hostUrl));
        extra.put("model", UrlEncoder.encode(params.model));
        extra.put("density", UrlEncoder.encode(params.screenDensity));
        extra.put("manufacturer", UrlEncoder.encode(params.manufacturer));
        extra.put("app_version_name", UrlEncoder.encode(params.channel));
        extra.put("app_version_code", params.loginType);
        extra.put("net_type", UrlEncoder.encode(params.netType));
        extra.put("reg_channel", UrlEncoder.encode(params.regChannelId));
        ePlatform platform = ePlatform.getEnum(params.platform);
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("scene=").append(params.scene);
            sb.append(buildRequestParams(platform, params.openId == null ? "" : params.openId, extra));
        } catch (Exception e) {
            Logger2.error("YSDK Settings", "build params fail " + e.getMessage());
            return "";
        }
        return getUrl() + "?" + sb.toString();
    }
}
