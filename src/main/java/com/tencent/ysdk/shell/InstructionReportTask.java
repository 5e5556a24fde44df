/*
 * Builds a GET URL that reports one executed anti-addiction instruction from a LoginInfo's trace
 * id, rule name and execute time, plus the common parameters. It only logs the server's answer or
 * the failure.
 */
package com.tencent.ysdk.shell;

/**
 * Tells the server that an anti-addiction instruction was carried out: its trace id, rule and
 * the time it ran.
 */
public class InstructionReportTask extends RequestBase {
    private final LoginInfo info;

    public InstructionReportTask(LoginInfo info) {
        super("/hope/reportExecute");
        this.info = info;
    }

    @Override
    protected void onJsonResult(int ret, JsonResponse json) {
        Logger2.debug("YSDK.AntiAddictModule", "report execute ret= " + ret);
    }

    @Override
    protected void onErrorResult(int code, String msg) {
        Logger2.error("YSDK.AntiAddictModule", "report execute fail " + code + " " + msg);
    }

    @Override
    protected String getApiName() {
        // The query already starts with "?", so getUrl() is joined to it directly; traceId and
        // ruleName go through urlEncodeSafe, while executeTime is appended as is.
        StringBuilder query = new StringBuilder("?");
        query.append("traceId=").append(UrlEncoder.urlEncodeSafe(info.traceId));
        query.append("&ruleName=").append(UrlEncoder.urlEncodeSafe(info.ruleName));
        query.append("&executeTime=").append(info.executeTime);
        try {
            query.append(buildParams(info.platform, info.openId));
        } catch (Exception e) {
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            // An empty URL is returned when the common parameters cannot be built.
            return "";
        }
        return getUrl() + query;
    }
}
