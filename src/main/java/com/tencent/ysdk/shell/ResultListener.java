package com.tencent.ysdk.shell;

/**
 * Receives an SMS verify-code result and progress updates with speed.
 */
public interface ResultListener {

    void onResult(SendSmsVerifyCodeResponse result);

    void onProgress(int event, int speed, int progress);
}
