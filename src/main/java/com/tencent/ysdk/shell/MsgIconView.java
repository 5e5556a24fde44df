/*
 * Operations a message icon view exposes: updating, showing and hiding the icon, plus its bubble
 * and the message box.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.msgbox.MsgItem;

public interface MsgIconView {
    void updateIcon(String path, boolean hasBubble);

    void showIcon();

    void hideIcon();

    String getIconVersion();

    void showMessageBox();

    void showIconBubble(MsgItem item);

    void clearBubble();
}
