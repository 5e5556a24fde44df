package com.tencent.ysdk.shell;

/**
 * Error codes reported by the icon and message-box requests.
 */
public class IconErrorCode {
    /**
     * One code per reply kind that came back null, valued 1001 to 1003 and read through getValue.
     */
    public enum Code {
        ICON_CONFIG_RESPONSE_NULL(1001),
        MSGBOX_RESPONSE_NULL(1002),
        PULL_CONFIG_RESPONSE_NULL(1003);

        private final int value;

        Code(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
