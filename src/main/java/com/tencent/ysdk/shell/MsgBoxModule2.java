package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * The message box's display side: shows one message the way its type asks.
 */
public interface MsgBoxModule2 {
    void showMessage(MsgItem msg);

    /**
     * Gives the display side the presenter that feeds its showMessage.
     */
    void attachPresenter(Object presenter);
}
