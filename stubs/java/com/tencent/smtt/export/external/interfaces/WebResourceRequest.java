// Stand-in for the X5 web view's com.tencent.smtt.export.external.interfaces.WebResourceRequest,
// handed on from android.webkit.WebResourceRequest.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public class WebResourceRequest {
    private final android.webkit.WebResourceRequest r;

    public WebResourceRequest(android.webkit.WebResourceRequest request) {
        this.r = request;
    }

    public Uri getUrl() {
        return r.getUrl();
    }

    public boolean isForMainFrame() {
        return r.isForMainFrame();
    }
}
