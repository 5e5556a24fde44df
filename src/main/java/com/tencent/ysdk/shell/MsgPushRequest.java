/*
 * Sends a message-push request for a login or payment scene to "/msg/msg_push" and returns the
 * outcome to an optional callback as a PushResult, whether it succeeded or failed. The constructor
 * captures the scene, platform, token and message list. RequestBase then calls getApiName for the
 * URL and one of the two result handlers.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class MsgPushRequest extends RequestBase {

    private String msgList;
    private ePlatform platform;
    private String extraParam;
    private String accessToken;
    private ResultCallback2 callback;
    private String scene;
    private boolean isVisitor;
    private String payErrCode;

    public enum Scene {
        login,
        afterpay,  // 支付成功回调
        afterpayFailed  // 支付失败回调
    }
    public MsgPushRequest(Scene scene, ePlatform platform, String extraParam, String accessToken, String msgList, ResultCallback2 callback) {
        super("/msg/msg_push");
        this.msgList = msgList;
        this.platform = platform;
        this.extraParam = extraParam;
        this.accessToken = accessToken;
        this.callback = callback;
        this.scene = scene.name();
        // Read once here, so the visitor flag sent is the one current when the request was built,
        // not when it is sent.
        this.isVisitor = AddictionTimeTracker.getInstance().isVisitor(); // 是否游客登录
    }

    @Override
    protected void onJsonResult(int code, JsonResponse response) {
        Logger2.debug("MSG_PUSH", response.toString());
        PushResult pushResult = new PushResult();
        pushResult.parseResponse(code, response);
        if (null != callback) {
            callback.onResult(pushResult);
        }
    }

    @Override
    protected void onErrorResult(int code, String msg) {
        PushResult pushResult = new PushResult();
        pushResult.parseError(code, msg);
        if (null != callback) {
            callback.onResult(pushResult);
        }
    }

    @Override
    protected String getApiName() {
        // Query order is: token, message list, app id, registration channel, host URL as channel,
        // offer id, scene, visitor flag as "1" or "0", payment error code, then user type.
        // openappid and is_new_user are appended without URL encoding. The platform parameters
        // from buildParams come last; if building them throws, an empty string is returned instead
        // of a URL.
        StringBuilder step1 = new StringBuilder();
        step1.append("access_token").append("=").append(UrlEncoder.encode(accessToken));
        step1.append("&").append("msg_list").append("=").append(UrlEncoder.encode(msgList));
        step1.append("&").append("openappid").append("=").append(YsdkCore.getInstance().getQqAppId());
        step1.append("&").append("regChannel").append("=").append(UrlEncoder.encode(UserApi.getInstance().getRegisterChannelId()));
        step1.append("&").append("channel").append("=").append(UrlEncoder.encode(YsdkCore.getInstance().getHostUrl()));
        step1.append("&").append("offerid").append("=").append(UrlEncoder.encode(YsdkCore.getInstance().getOfferId()));
        step1.append("&").append("scene").append("=").append(UrlEncoder.encode(scene));
        step1.append("&").append("is_visitor").append("=").append(UrlEncoder.encode(isVisitor ? "1" : "0"));
        step1.append("&").append("pay_errcode").append("=").append(UrlEncoder.encode(payErrCode));
        step1.append("&").append("is_new_user").append("=").append(UserApi.getInstance().getLoginRecord().getUserType());
        // Logged before the buildParams output is appended, so the log omits those parameters.
        Logger2.print(step1.toString());
        try {
            step1.append(buildParams(platform, extraParam));
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getUrl() + "?" + step1.toString();
    }

    /**
     * Must be called before the URL is built for the value to reach the pay_errcode parameter.
     */
    public void setPayErrCode(String payErrCode) {
        this.payErrCode = payErrCode;
    }
}
