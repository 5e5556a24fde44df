package com.tencent.ysdk.shell;

/**
 * The free-login session of one cloud launch account: whether its login has finished, and whether
 * the account is still usable (a valid account not reset by logout).
 */
public class CloudSession {
    private final AccountInfo accountInfo;
    private boolean loginFinished;
    private boolean reset;

    public CloudSession(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setLoginState(boolean finished) {
        loginFinished = finished;
    }

    public boolean isLoginFinished() {
        return loginFinished;
    }

    public boolean isValid() {
        return !reset && AccountInfo.isValid(accountInfo);
    }

    public void reset(boolean drop) {
        reset = drop;
        loginFinished = false;
    }
}
