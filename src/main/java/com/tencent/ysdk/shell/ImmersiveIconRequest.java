/*
 * Requests the immersive icon's feature list with a GET query of the platform, the URL-encoded
 * open id and token, and the common parameters from buildParams. Success and failure both reach
 * the callback as an ImmersiveIconParser, parsed from the JSON reply or holding the error code and
 * message. A null callback just drops the result.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Asks the server for the immersive icon's features (data.menu_list); the callback receives an
 * ImmersiveIconParser, also on errors.
 */
public class ImmersiveIconRequest extends RequestBase {
    private final ePlatform platform;
    private final String openId;
    private final String token;
    private final ResultCallback2 callback;

    public ImmersiveIconRequest(ePlatform platform, String openId, String token, ResultCallback2 callback) {
        super("/icon/get_immersive_icon");
        this.platform = platform;
        this.openId = openId;
        this.token = token;
        this.callback = callback;
    }

    @Override
    protected String getApiName() {
        StringBuilder sb = new StringBuilder();
        sb.append("platform=").append(platform.val());
        sb.append("&open_id=").append(UrlEncoder.encode(openId));
        sb.append("&token=").append(UrlEncoder.encode(token));
        try {
            // Unlike IconRequest there are no caller-supplied parameters; an exception from
            // buildParams is logged under this request's own tag and yields an empty URL.
            sb.append(buildParams(platform, openId));
        } catch (Exception e) {
            Logger2.error("YSDK IMMERSIVE ICON", "build params failed " + e.getMessage());
            return "";
        }
        return getUrl() + "?" + sb.toString();
    }

    @Override
    protected void onJsonResult(int ret, JsonResponse json) {
        ImmersiveIconParser parser = new ImmersiveIconParser();
        parser.parseResponse(ret, json);
        if (callback != null) {
            callback.onResponse(parser);
        }
    }

    @Override
    protected void onErrorResult(int code, String msg) {
        ImmersiveIconParser parser = new ImmersiveIconParser();
        parser.setError(code, msg);
        if (callback != null) {
            callback.onResponse(parser);
        }
    }
}
