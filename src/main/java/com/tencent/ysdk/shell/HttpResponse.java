package com.tencent.ysdk.shell;

/**
 * Builds a request URL and exposes host, port and token.
 */
public interface HttpResponse {
    String buildUrl(RequestBase request);

    String getHost();

    int getPort();

    String getToken();
}
