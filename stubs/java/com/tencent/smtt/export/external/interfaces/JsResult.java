// Stand-in for the X5 web view's com.tencent.smtt.export.external.interfaces.JsResult: the answer to
// a page's alert, handed on to android.webkit.JsResult.
package com.tencent.smtt.export.external.interfaces;

public class JsResult {
    private final android.webkit.JsResult r;

    public JsResult(android.webkit.JsResult result) {
        this.r = result;
    }

    public void confirm() {
        r.confirm();
    }
}
