package com.tencent.ysdk.shell;

/**
 * Lifecycle, event and result callbacks for the game side.
 */
public interface GameEventCallback {

    void onInit();

    void onReset();

    void onDestroy();

    void onPause();

    void onEvent(CallbackHost event);

    void onResult(int call, int code, String message);
}
