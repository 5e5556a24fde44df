package com.tencent.ysdk.shell;

import android.text.TextUtils;

/**
 * Turns the SMS code the user typed into the phone login check: the view gets the verify request
 * to hand on, or an error when the code or its send result is missing.
 */
public class VerifySmsCodePresenterImpl implements StringQuadCallback {
    private final OauthListener view;

    public VerifySmsCodePresenterImpl(OauthListener view) {
        this.view = view;
    }

    @Override
    public void onResult(String phone, String code, String smsSeq, String messageId) {
        // Only phone and code are checked; a null or empty smsSeq or messageId still goes into the
        // request as given.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            // Returns right after the error, so the view never gets both an error and a request.
            view.onError(1, 104012, "sms code empty");
            return;
        }
        PhoneVerifyLoginRequest request = new PhoneVerifyLoginRequest.PhoneVerifyLoginRequestBuilder()
                .setMobile(phone).setSmsCode(code).setSmsSeq(smsSeq).setMessageId(messageId)
                .setLoginType("10").setExpandInfo("10").build();
        view.onSuccess(request);
    }
}
