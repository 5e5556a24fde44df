// Stand-in for the X5 web view's com.tencent.smtt.export.external.interfaces.SslError, handed on from
// android.net.http.SslError.
package com.tencent.smtt.export.external.interfaces;

public class SslError {
    private final android.net.http.SslError e;

    public SslError(android.net.http.SslError error) {
        this.e = error;
    }

    public int getPrimaryError() {
        return e.getPrimaryError();
    }
}
