package com.tencent.ysdk.shell;

/**
 * Told each time a login is started by a click (UserModule.login), before the platform login runs.
 */
public interface UserOnClickLoginListener {
    /**
     * Runs before the platform login starts, so that login's result isn't known yet.
     */
    void onClickLogin();
}
