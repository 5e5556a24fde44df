/*
 * Adds the browser type and closing with a reason code to the base web callback.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import com.tencent.ysdk.shell.BaseWebCallback;

public interface WebBrowserCallback extends BaseWebCallback {
    int getBrowserType();

    void close(int code);
}
