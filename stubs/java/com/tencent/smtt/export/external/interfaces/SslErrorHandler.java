// Stand-in for the X5 web view's com.tencent.smtt.export.external.interfaces.SslErrorHandler, handed
// on to android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

public class SslErrorHandler {
    private final android.webkit.SslErrorHandler h;

    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.h = handler;
    }

    public void cancel() {
        h.cancel();
    }
}
