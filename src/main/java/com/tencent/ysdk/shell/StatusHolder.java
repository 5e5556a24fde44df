package com.tencent.ysdk.shell;

/**
 * Mutable holder for an int status code and an enabled flag, which default to 0 and false until
 * set.
 */
public class StatusHolder {
    private int statusCode;
    private boolean enabled;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() { return enabled; }
}
