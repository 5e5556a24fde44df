// Stand-in for the X5 web view's com.tencent.smtt.export.external.interfaces.WebResourceError, handed
// on from android.webkit.WebResourceError.
package com.tencent.smtt.export.external.interfaces;

public class WebResourceError {
    private final android.webkit.WebResourceError e;

    public WebResourceError(android.webkit.WebResourceError error) {
        this.e = error;
    }

    public int getErrorCode() {
        return e.getErrorCode();
    }

    public CharSequence getDescription() {
        return e.getDescription();
    }
}
