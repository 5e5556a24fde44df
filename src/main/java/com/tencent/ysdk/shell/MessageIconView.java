package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * An icon view that can show a pushed message beside itself.
 */
public interface MessageIconView extends IconView {
    /**
     * The animator that moves this icon's window while a message is shown.
     */
    void setMessageAnimator(MessageAnimator animator);

    void showMessage(MsgItem item);
}
