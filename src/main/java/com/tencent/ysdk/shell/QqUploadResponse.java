package com.tencent.ysdk.shell;

/**
 * The share server's answer to a picture upload: ret 0 and the url the picture is served at, or
 * the error code and message.
 */
class QqUploadResponse {
    /**
     * ret starts at -1, so an answer never filled in does not read as success (0).
     */
    int ret = -1;
    String url = "";
    int errorCode;
    String msg = "";

    @Override
    public String toString() {
        return "ret=" + ret + " url=" + url + " errorCode=" + errorCode + " msg=" + msg;
    }
}
