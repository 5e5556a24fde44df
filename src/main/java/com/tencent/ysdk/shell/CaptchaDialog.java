package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.tencent.ysdk.stub.captcha.CaptchaService;

/**
 * The captcha step of the SMS login: the captcha service gives a ticket and a random string, which
 * /sms/captcha_verify checks; a passed check gives the SMS sequence the code request needs.
 */
public class CaptchaDialog extends Dialog {
    public interface Callback {
        void onVerifySuccess(String smsSeq);

        void onVerifyFail(int ret, int errorCode, String msg);
    }

    private final Callback callback;

    public CaptchaDialog(Activity activity, Callback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CaptchaService.verify(PhoneAppConfig.getInstance().getAppId(), new CaptchaService.Listener() {
            @Override
            public void onCaptchaResult(String ticket, String randStr) {
                dismiss();
                verifyTicket(ticket, randStr);
            }
        });
    }

    private void verifyTicket(String ticket, String randStr) {
        CaptchaVerifyRequest request = new CaptchaVerifyRequest(ticket, randStr, new ResultCallback2() {
            @Override
            public void onResult(Object result) {
                SmsCaptchaVerifyResponse response = (SmsCaptchaVerifyResponse) result;
                if (response.ret == 0 && response.isCaptchaPassed()) {
                    callback.onVerifySuccess(response.getSmsSeq());
                } else {
                    callback.onVerifyFail(response.ret, response.flag, response.msg);
                }
            }
        });
        HttpRequestDispatcher.getInstance().enqueue(request);
    }
}
