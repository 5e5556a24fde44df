/*
 * Window kinds with numeric codes, PopWindow 1 and FloatWindow 2, which getCode returns as decimal
 * strings.
 */
package com.tencent.ysdk.shell;

public enum WindowType {

    PopWindow(1),

    FloatWindow(2);

    public String getCode() {
        return String.valueOf(code);
    }

    private int code;

    WindowType(int code) {

        this.code = code;
    }

}
