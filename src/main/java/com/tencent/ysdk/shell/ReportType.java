/*
 * Report event kinds, each holding the string that getValue returns.
 */
package com.tencent.ysdk.shell;

public enum ReportType {
    Default("default"),
    Show("view"),
    Click("click"),
    Media("media");

    private String value;

    ReportType(String value) {
        this.value = value;
    }

    public String getValue() {
        return String.valueOf(value);
    }
}
