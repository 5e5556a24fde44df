package com.tencent.ysdk.module.antiaddiction.model;

/**
 * Answer of a real-name certification query: on success ret 0 with the real-name state and the
 * adult type; otherwise the error code and message.
 */
public class CertificationRect {
    public int ret = 0;
    public String msg = "";
    public int isRealName = 0;
    public int adultType = 0;

    /** A failed query. */
    public CertificationRect(int ret, String msg) {
        this.ret = ret;
        this.msg = msg == null ? "" : msg;
    }

    /** A query answered: ret 0. */
    public CertificationRect(int isRealName, int adultType) {
        this.isRealName = isRealName;
        this.adultType = adultType;
    }

    @Override
    public String toString() {
        return "ret: " + ret + ", msg: " + msg + ", isRealName: " + isRealName + ", adultType: " + adultType;
    }
}
