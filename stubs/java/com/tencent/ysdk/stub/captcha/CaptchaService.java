package com.tencent.ysdk.stub.captcha;

import java.util.UUID;

/**
 * Stand-in for the captcha service the SMS login asks before sending a code (the real one is a
 * web challenge the user solves). This one passes every challenge at once, without UI: it hands
 * back a ticket ("t-" and a fresh id) and a random string, which the stand-in server's
 * /sms/captcha_verify accepts.
 */
public class CaptchaService {
    public interface Listener {
        void onCaptchaResult(String ticket, String randStr);
    }

    private CaptchaService() {
    }

    public static void verify(String appId, Listener listener) {
        String id = UUID.randomUUID().toString().replace("-", "");
        listener.onCaptchaResult("t-" + appId + "-" + id.substring(0, 16), id.substring(16));
    }
}
