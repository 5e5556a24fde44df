/*
 * OAuth callback: success gets a CallbackHost; failure gets a request type, a source type and a
 * message.
 */
package com.tencent.ysdk.shell;

public interface OauthListener {
    void onSuccess(CallbackHost host);
    void onError(int requestType, int sourceType, String msg);
}
