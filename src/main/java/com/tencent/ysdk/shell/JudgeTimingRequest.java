/*
 * Request to the /hope/judgeTiming path carrying a game-duration report. getApiName builds the
 * full URL: base URL, then a query of context, factType, duration and visitor_switch, each
 * URL-encoded, then common parameters from buildParams using the report's platform and openId.
 * Both success and error results become a JudgeTimingResponse that goes to the callback when one
 * is set.
 */
package com.tencent.ysdk.shell;

public class JudgeTimingRequest extends RequestBase {

    private GameDurationReportData timingInfo;

    private ResultCallback2 callback;

    public JudgeTimingRequest(GameDurationReportData timingInfo,
                              ResultCallback2 callback) {
        super("/hope/judgeTiming");

        this.timingInfo = timingInfo;
        this.callback = callback;
    }

    @Override
    protected void onJsonResult(int errorCode, JsonResponse rsp) {
        // A new response object per result, so no parsed state is shared between calls.
        BaseResponse response = new JudgeTimingResponse();
        response.parse(errorCode, rsp);

        if (callback != null) {
            callback.onResult(response);
        }
    }

    @Override
    protected void onErrorResult(int errorCode, String errorMessage) {
        BaseResponse response = new JudgeTimingResponse();
        response.parseError(errorCode, errorMessage);

        if (callback != null) {
            callback.onResult(response);
        }
    }

    @Override
    protected String getApiName() {
        StringBuilder bud = new StringBuilder();
        bud.append("?");
        // Example: context "abc", factType 2, duration 60, visitorSwitch 1 give
        // "?context=abc&factType=2&duration=60&visitor_switch=1" before the common parameters.
        bud.append("context").append("=").append(UrlEncoder.urlEncode(timingInfo.context));
        bud.append("&");
        bud.append("factType").append("=").append(UrlEncoder.urlEncode(String.valueOf(timingInfo.factType)));
        bud.append("&");
        bud.append("duration").append("=").append(UrlEncoder.urlEncode(String.valueOf(timingInfo.duration)));
        bud.append("&");
        bud.append("visitor_switch").append("=").append(UrlEncoder.urlEncode(String.valueOf(timingInfo.visitorSwitch)));

        String commonParams = "";
        try {
            commonParams = buildParams(timingInfo.platform, timingInfo.openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            // If the common parameters cannot be built, an empty string is returned instead of a
            // partial URL.
            return "";
        }

        Logger2.debug(bud.toString());
        // commonParams is appended straight after the visitor_switch value.
        return getUrl() + bud.append(commonParams).toString();
    }
}
