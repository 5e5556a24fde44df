/*
 * Requests a WeChat user's info from the /relation/wx_userinfo endpoint and passes a
 * WXUserInfoResponse to the callback, filled from the JSON on success or carrying the error
 * otherwise.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

// 微信用户信息请求任务
public class WxUserInfoRequest extends RequestBase {

    private String accessToken = "";  // 微信接口凭证
    private String openId = "";  // 用户唯一标识
    private ResultCallback2 listener;  // 操作结果回调

    public WxUserInfoRequest(String openId, String token, ResultCallback2 result) {
        super("/relation/wx_userinfo");  // 继承请求基类，初始化微信用户信息接口路径
        this.openId = openId;
        this.accessToken = token;
        listener = result;
    }

    @Override
    protected void onJsonResult(int off, JsonResponse jsonResponse) {
        BaseResponse response = new WXUserInfoResponse();
        response.fillResult(off, jsonResponse);
        // A null listener means the response is built and then dropped.
        if (listener != null) {
            listener.onResult(response);
        }
    }

    @Override
    protected void onErrorResult(int off, String data) {
        BaseResponse response = new WXUserInfoResponse();
        response.setError(off, data);
        if (listener != null) {
            listener.onResult(response);
        }
    }

    @Override
    protected String getApiName() {
        String urlParam;

        // If the shared parameters cannot be built, the API name is an empty string; otherwise it
        // is the base URL, the encoded token as atk, then the shared parameters.
        try {
            urlParam = this.buildParams(ePlatform.WX, this.openId);  // 调用父类方法构建基础参数（带微信平台标识）
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        return this.getUrl() + "?atk=" + UrlEncoder.urlEncodeSafe(this.accessToken) + urlParam;  // 拼接最终请求地址
    }
}
