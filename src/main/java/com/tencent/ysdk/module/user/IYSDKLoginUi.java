package com.tencent.ysdk.module.user;

/**
 * A login UI the login controller drives.
 */
public interface IYSDKLoginUi {
    void restartLogin();

    void hideLoginUi();

    /**
     * Dismiss ends the UI for good; hide keeps it so restartLogin can show it again.
     */
    void dismissLoginUi();

    void onActivityDestroy();
}
