package com.tencent.ysdk.shell;

/**
 * Which phone login way to run next (0 carrier one-click, 1 SMS), and whether the user switched to
 * it from the one-click dialog ("other number").
 */
public class LoginRequest {
    /**
     * The default 0 picks carrier one-click until setType changes it.
     */
    private int type;
    private boolean fromSwitch;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFromSwitch() {
        return fromSwitch;
    }

    public void setFromSwitch(boolean fromSwitch) {
        this.fromSwitch = fromSwitch;
    }
}
