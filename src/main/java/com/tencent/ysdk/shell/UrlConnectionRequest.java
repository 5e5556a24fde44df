/*
 * Supplies its base class with an HttpURLConnection opened from a URL string in the constructor;
 * if opening fails, the exception is printed and getConnection returns null.
 */
package com.tencent.ysdk.shell;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlConnectionRequest extends HttpConnectionBase {
    private HttpURLConnection mHttpURLConnection = null;

    public UrlConnectionRequest(String url){
        try {
            URL realURL = new URL(url);
            mHttpURLConnection = (HttpURLConnection) realURL.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected HttpURLConnection getConnection() {
        return mHttpURLConnection;
    }
}
