// Stand-in for the X5 web view's com.tencent.smtt.export.external.interfaces.WebResourceResponse,
// handed on from android.webkit.WebResourceResponse.
package com.tencent.smtt.export.external.interfaces;

public class WebResourceResponse {
    private final android.webkit.WebResourceResponse r;

    public WebResourceResponse(android.webkit.WebResourceResponse response) {
        this.r = response;
    }

    public int getStatusCode() {
        return r.getStatusCode();
    }
}
