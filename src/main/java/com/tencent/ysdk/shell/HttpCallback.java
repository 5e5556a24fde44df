package com.tencent.ysdk.shell;

/**
 * Outcome of one HTTP exchange: the status and body of a reply, or a failure with its status (0
 * when no reply came) and message.
 */
public abstract class HttpCallback {

    public void onResponse(int statusCode, String response) {
        onSuccess(statusCode, response);
    }

    public void onSuccess(int statusCode, String response) {
    }

    public abstract void onFailure(int statusCode, String errorMessage);
}
