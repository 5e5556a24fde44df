package com.tencent.ysdk.shell;

/**
 * Opens the connection a request goes out on: plain for http URLs, and for https URLs one that
 * presents the origin host (the URL may name the host by IP after HttpDNS).
 */
public class HttpClientFactory {

    public static HttpConnectionBase create(String url) {
        return new UrlConnectionRequest(url);
    }

    /**
     * originHost is the name the https connection presents when the URL names the server by IP.
     */
    public static HttpConnectionBase createHttps(String url, String originHost) {
        return new HostOverrideHttpsConnection(url, originHost);
    }
}
