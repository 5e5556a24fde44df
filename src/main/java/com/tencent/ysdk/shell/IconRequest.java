/*
 * Builds the GET query for the floating icon config from the platform, the URL-encoded open id and
 * token, the caller's extra parameters and the common parameters from buildParams, all appended to
 * the request's URL. Both outcomes reach the callback as a MenuIconInfo: one parsed from the JSON
 * reply with its ret, the other holding the error code and message. The caller therefore handles
 * success and failure on one path.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Asks the server for the floating icon's config (data.static: the icon switch, menu tabs,
 * pictures, colours); the callback receives a MenuIconInfo, also on errors.
 */
public class IconRequest extends RequestBase {
    private final ePlatform platform;
    private final String openId;
    private final String token;
    private final String requestParam;
    private final ResultCallback2 callback;

    public IconRequest(ePlatform platform, String openId, String token, String requestParam, ResultCallback2 callback) {
        super("/icon/get_icon_config");
        this.platform = platform;
        this.openId = openId;
        this.token = token;
        this.requestParam = requestParam;
        this.callback = callback;
    }

    @Override
    protected String getApiName() {
        StringBuilder sb = new StringBuilder();
        sb.append("platform=").append(platform.val());
        sb.append("&open_id=").append(UrlEncoder.encode(openId));
        sb.append("&token=").append(UrlEncoder.encode(token));
        // requestParam is appended unencoded, so it must already begin with "&" and be encoded, as
        // IconConfig.getRequestParam's "&icon_version=..." is.
        sb.append(requestParam);
        try {
            sb.append(buildParams(platform, openId));
        } catch (Exception e) {
            Logger2.error("YSDK ICON", "build params failed " + e.getMessage());
            // When the common parameters cannot be built, an empty URL is returned instead of a
            // partial query.
            return "";
        }
        return getUrl() + "?" + sb.toString();
    }

    @Override
    protected void onJsonResult(int ret, JsonResponse json) {
        MenuIconInfo info = new MenuIconInfo();
        info.parseResponse(ret, json);
        // A null callback is allowed; the reply is then parsed and dropped.
        if (callback != null) {
            callback.onResponse(info);
        }
    }

    @Override
    protected void onErrorResult(int code, String msg) {
        MenuIconInfo info = new MenuIconInfo();
        info.setError(code, msg);
        if (callback != null) {
            callback.onResponse(info);
        }
    }
}
