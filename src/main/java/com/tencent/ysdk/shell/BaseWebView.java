package com.tencent.ysdk.shell;

/**
 * A web view that a presenter drives; the presenter hands itself over with setController.
 */
public interface BaseWebView {
    void setController(Object controller);
}
