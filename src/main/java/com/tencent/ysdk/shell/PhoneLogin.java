/*
 * Runs the phone login strategy as a chain of asynchronous requests. start stores the listener and
 * enqueues a gateway URL request. A ret of 0 passes the URLs to GwTokenRequest with a
 * GwTokenListener, which goes on to the masked-phone request. Any failure along the way calls
 * notifyFailure. The static sendRequest and fetchToken run the same two steps with callbacks
 * supplied by the caller.
 */
package com.tencent.ysdk.shell;

import java.util.List;

public class PhoneLogin implements LoginStrategy {

    /**
     * Null until start is called; read by notifyFailure and by ShowDialogRunnable when it builds
     * the login dialog.
     */
    LoginStrategy.Listener listener;

    private void requestGwUrl() {
        GetPhoneGwUrlRequest request = new GetPhoneGwUrlRequest(new ResultCallback2() {
            public void onGwUrlResult(PhoneGwUrlResult result) {
                StringBuilder builder = new StringBuilder();
                builder.append("getGwUrlResult= ");
                builder.append(result.toString());
                Logger2.debug("YSDK.Phone", builder.toString());
                if (result.ret == 0) {
                    fetchGwToken(result);
                } else {
                    notifyFailure();
                }
            }

            @Override
            public void onResult(Object result) {
                onGwUrlResult((PhoneGwUrlResult) result);
            }
        });
        HttpRequestDispatcher.getInstance().enqueue(request);
    }

    public static void sendRequest(ResultCallback2 callback) {
        GetPhoneGwUrlRequest request = new GetPhoneGwUrlRequest(callback);
        HttpRequestDispatcher.getInstance().enqueue(request);
    }

    private void fetchGwToken(PhoneGwUrlResult result) {
        List urls = result.getUrls();
        new GwTokenRequest().requestToken(urls, new GwTokenListener(this, result));
    }

    public static void fetchToken(PhoneGwUrlResult result, GwTokenRequest.GwTokenCallback callback) {
        List urls = result.getUrls();
        new GwTokenRequest().requestToken(urls, callback);
    }

    /**
     * Does nothing if start was never called; otherwise passes resultCode(), which is 0 here, to
     * onStatus.
     */
    final void notifyFailure() {
        if(listener != null) {
            LoginStrategy.Listener callback = this.listener;
            int code = this.resultCode();
            callback.onStatus(code);
        }
    }

    public int resultCode() {
        return 0;
    }

    @Override
    public void start(LoginRequest request, LoginStrategy.Listener callback) {
        // The LoginRequest is ignored; only the listener is used.
        start(callback);
    }

    @Override
    public void start(LoginStrategy.Listener callback) {
        this.listener = callback;
        requestGwUrl();
    }
}
