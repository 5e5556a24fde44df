/*
 * Builds and sends the phone login check. The builder fills one request instance with whichever
 * token, one-click or SMS fields a login mode needs, and registerCallback stores the callback and
 * enqueues the request. The reply, or the error, becomes a PhoneLoginResponse seeded with
 * loginType, entryType and expandInfo, and it is passed to the callback together with the verified
 * flag. Every field travels as a URL-encoded query parameter that getApiName builds.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The phone login check (/auth/phone_verify_login): a stored phone login's tokens (token check or
 * refresh), a one-click login's carrier token, operator and auth code, or an SMS login's number,
 * code and SMS sequence. The request is
 * sent when a callback registers, and the callback gets a PhoneLoginResponse.
 */
public class PhoneVerifyLoginRequest extends RequestBase implements CallbackHost {
    private String accessToken = "";
    private String refreshToken = "";
    private String openId = "";
    private PhoneAppConfig config = PhoneAppConfig.getInstance();
    /**
     * Copied into each response's platform code; it is not sent to the server.
     */
    private int entryType;
    /**
     * Kept as text: sent verbatim as loginType and parsed to an int when the response is created.
     */
    private String loginType = "0";
    /**
     * Handed back as the response's request token; it is not sent in the query.
     */
    private String expandInfo = "";
    /**
     * Sent as verified=1 or 0 and echoed back to the callback inside PhoneVerifyResultInfo.
     */
    private boolean verified;
    /**
     * Only buildTokenCheck sets this, which turns isCheckToken into 1.
     */
    private boolean tokenCheck;
    private String token = "";
    /**
     * When left empty, the query uses config's app id in its place.
     */
    private String appId = "";
    private String operator = "";
    private String authCode = "";
    private String mobile = "";
    private String smsCode = "";
    private String smsSeq = "";
    private String messageId = "";
    private CallbackHost.Callback callback;

    /**
     * Private, so instances come only from PhoneVerifyLoginRequestBuilder; it also sets the
     * inherited mImeiEnabled flag to true.
     */
    private PhoneVerifyLoginRequest() {
        super("/auth/phone_verify_login");
        mImeiEnabled = true;
    }

    /**
     * Each call replaces the stored callback and enqueues the request again, so registering twice
     * sends the check twice.
     */
    @Override
    public void registerCallback(CallbackHost.Callback callback) {
        this.callback = callback;
        HttpRequestDispatcher.getInstance().enqueue(this);
    }

    /**
     * The int login type comes from parseIntOrDefault with 0 as the default; for example "2" gives
     * a response of type 2.
     */
    private PhoneLoginResponse newResponse() {
        PhoneLoginResponse response = new PhoneLoginResponse(ErrorMessages.parseIntOrDefault(loginType, 0));
        response.setPlatformCode(entryType);
        response.setRequestToken(expandInfo);
        return response;
    }

    /**
     * With no callback registered, the response is dropped.
     */
    private void deliver(PhoneLoginResponse response) {
        if (callback != null) {
            callback.onResult(new PhoneVerifyResultInfo(verified), response);
        }
    }

    /**
     * Success and error both go through newResponse, so either way the callback sees the same
     * login type, platform code and request token.
     */
    @Override
    protected void onJsonResult(int code, JsonResponse json) {
        PhoneLoginResponse response = newResponse();
        response.parseJson(code, json);
        deliver(response);
    }

    @Override
    protected void onErrorResult(int code, String msg) {
        PhoneLoginResponse response = newResponse();
        response.setError(code, msg);
        deliver(response);
    }

    /**
     * The query starts with "?atk=" and lists every field, empty ones included, followed by the
     * common phone-platform parameters for openId.
     */
    @Override
    protected String getApiName() {
        StringBuilder sb = new StringBuilder("?");
        sb.append("atk=").append(UrlEncoder.urlEncodeSafe(accessToken));
        sb.append("&rtk=").append(UrlEncoder.urlEncodeSafe(refreshToken));
        sb.append("&token=").append(UrlEncoder.urlEncodeSafe(token));
        sb.append("&operator=").append(UrlEncoder.urlEncodeSafe(operator));
        sb.append("&authCode=").append(UrlEncoder.urlEncodeSafe(authCode));
        sb.append("&mobile=").append(UrlEncoder.urlEncodeSafe(mobile));
        sb.append("&smsCode=").append(UrlEncoder.urlEncodeSafe(smsCode));
        sb.append("&smsSeq=").append(UrlEncoder.urlEncodeSafe(smsSeq));
        sb.append("&messageId=").append(UrlEncoder.urlEncodeSafe(messageId));
        // Example: with appId "" and config's app id "123", the query gets phoneAppId=123.
        sb.append("&phoneAppId=").append(UrlEncoder.urlEncodeSafe(appId.isEmpty() ? config.getAppId() : appId));
        sb.append("&deviceId=").append(UrlEncoder.urlEncodeSafe(config.getDeviceId()));
        sb.append("&deviceIdType=").append(config.getDeviceIdType());
        sb.append("&loginType=").append(UrlEncoder.urlEncodeSafe(loginType));
        // Example: a request made with buildTokenCheck and setVerified(false) gives isCheckToken=1
        // and verified=0.
        sb.append("&isCheckToken=").append(tokenCheck ? 1 : 0);
        sb.append("&verified=").append(verified ? 1 : 0);
        String params;
        try {
            params = buildParams(ePlatform.Phone, openId);
        } catch (Exception e) {
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getUrl() + sb.append(params);
    }

    /**
     * Whether the anti-addiction check of this login already passed (the re-check after it).
     */
    public static class PhoneVerifyResultInfo {
        private final boolean value;

        PhoneVerifyResultInfo(boolean value) {
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }
    }

    /**
     * Every setter writes straight into one shared request instance, so build and buildTokenCheck
     * both return that same object.
     */
    public static class PhoneVerifyLoginRequestBuilder {
        private final PhoneVerifyLoginRequest request = new PhoneVerifyLoginRequest();

        public PhoneVerifyLoginRequestBuilder setAccessToken(String value) {
            // Null becomes "" so that URL encoding and the query always see a string.
            request.accessToken = value == null ? "" : value;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setRefreshToken(String value) {
            request.refreshToken = value == null ? "" : value;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setOpenId(String value) {
            request.openId = value == null ? "" : value;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setConfig(PhoneAppConfig value) {
            request.config = value;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setEntryType(int value) {
            request.entryType = value;
            return this;
        }

        /**
         * Stores the decimal text, so passing 3 gives "3".
         */
        public PhoneVerifyLoginRequestBuilder setLoginType(int value) {
            request.loginType = String.valueOf(value);
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setLoginType(String value) {
            request.loginType = value;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setExpandInfo(String value) {
            request.expandInfo = value;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setVerified(boolean value) {
            request.verified = value;
            return this;
        }

        /**
         * A silent login shows no loading; the request itself is the same.
         */
        public PhoneVerifyLoginRequestBuilder setSilent(boolean value) {
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setToken(String value) {
            request.token = value == null ? "" : value;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setAppId(String value) {
            request.appId = value == null ? "" : value;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setOperator(String value) {
            request.operator = value == null ? "" : value;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setAuthCode(String value) {
            request.authCode = value == null ? "" : value;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setMobile(String value) {
            request.mobile = value == null ? "" : value;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setSmsCode(String value) {
            request.smsCode = value == null ? "" : value;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setSmsSeq(String value) {
            request.smsSeq = value == null ? "" : value;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setMessageId(String value) {
            request.messageId = value == null ? "" : value;
            return this;
        }

        /**
         * Calling this more than once returns the same instance, including any later setter
         * changes.
         */
        public PhoneVerifyLoginRequest build() {
            return request;
        }

        /**
         * The stored tokens are only checked, not refreshed.
         */
        public PhoneVerifyLoginRequest buildTokenCheck() {
            // This marks the instance itself, so the flag stays set even if build is called on it
            // afterwards.
            request.tokenCheck = true;
            return request;
        }
    }
}
