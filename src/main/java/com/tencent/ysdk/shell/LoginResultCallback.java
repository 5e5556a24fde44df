package com.tencent.ysdk.shell;

/**
 * Reports a login outcome: success with report info, or an error code and message.
 */
public abstract interface LoginResultCallback {
    public abstract void onSuccess(ReportInfo info);

    public abstract void onError(int code, String message);
}
