package com.tencent.ysdk.shell;

/**
 * Events of a phone login flow: the login UI closed, back from the one-click dialog, the flow
 * ended, the user cancelled, a verified login to check, a failure.
 */
public interface GameEventCallback {

    void onClose();

    void onReset();

    void onDestroy();

    void onPause();

    void onEvent(CallbackHost event);

    void onResult(int call, int code, String message);
}
