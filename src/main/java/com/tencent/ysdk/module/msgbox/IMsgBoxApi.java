package com.tencent.ysdk.module.msgbox;

/**
 * Shows messages of the message box: one message or the messages of a JSON list.
 */
public interface IMsgBoxApi {
    String getMsgBoxVersion();

    void showMsgBoxObj(MsgItem msgItem);

    /**
     * Takes several messages as one JSON list string instead of a parsed MsgItem.
     */
    void showMsgBoxObj(String msgMetas);
}
