/*
 * Parses an SMS captcha verification reply. Base fields are read first, and the captcha fields are
 * read only when ret is 0. isCaptchaPassed turns the response code into a pass/fail result.
 */
package com.tencent.ysdk.shell;

public class SmsCaptchaVerifyResponse extends BaseResponse {
    protected int captchaResponse;
    protected int captchaEvilLevel;
    protected String captchaErrMsg;
    protected String smsSeq;

    public int getCaptchaResponse() {
        return captchaResponse;
    }

    public String getSmsSeq() {
        return smsSeq;
    }

    @Override
    public void parse(JsonResponse jsonResponse) {
        super.parseBase(jsonResponse);
        // A non-zero ret leaves the captcha fields at their defaults: 0 for the ints and null for
        // the strings.
        if(ret != 0){
            return;
        }
        captchaResponse = jsonResponse.optInt("response");
        captchaEvilLevel = jsonResponse.optInt("evilLevel");
        captchaErrMsg = jsonResponse.optString("errMsg");
        smsSeq = jsonResponse.optString("smsSeq");
    }

    /**
     * 短信验证码校验是否通过
     */
    public boolean isCaptchaPassed(){
        // Only a response of exactly 1 passes; 0, 2 or a missing value fail.
        return captchaResponse == 1;
    }

    @Override
    public String toString() {
        return "SmsCaptchaVerifyResponse{" +
                "captchaResponse="+captchaResponse +
                ", captchaEvilLevel=" + captchaEvilLevel +
                ", captchaErrMsg='" + captchaErrMsg + '\'' +
                ", smsSeq='" + smsSeq + '\'' +
                ", ret=" + ret +
                ", flag=" + flag +
                ", msg='" + msg + '\'' +
                '}';
    }
}
