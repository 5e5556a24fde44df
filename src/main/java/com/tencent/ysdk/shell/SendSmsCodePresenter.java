package com.tencent.ysdk.shell;

/**
 * Receives an event name together with a message string.
 */
public interface SendSmsCodePresenter {
    void onEvent(String event, String message);
}
