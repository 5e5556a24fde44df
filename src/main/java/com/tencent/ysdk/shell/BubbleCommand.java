/*
 * Hands a message item to the floating icon, stores when a bubble was last shown, and reports a
 * show event with app, version and login details. isHandled and run share that stored timestamp:
 * run writes it, and isHandled returns false only when the item has an action with a non-zero type
 * and at least 5000 ms have passed since the last show.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

public class BubbleCommand extends AbstractBubbleCommand {

    private MsgItem msgItem;

    public BubbleCommand(MsgItem item) {
        msgItem = item;
    }

    /**
     * Collects the app label, package name, version name, host URL, SDK version and message type
     * as strings, then reports them with the platform and open id from the current login record.
     */
    private void reportBubbleShow() {
        Map<String, String> reportParam = new HashMap<>();
        reportParam.put("app_name", PackageUtils2.getAppLabel(YsdkCore.getInstance().getAppContext()));
        reportParam.put("media_type", YsdkCore.getInstance().getAppPackageName());
        reportParam.put("media_version", PackageUtils2.getVersionName(YsdkCore.getInstance().getAppContext()));
        reportParam.put("media_channel", YsdkCore.getInstance().getHostUrl());
        reportParam.put("log_version", YsdkCore.getInstance().getVersion());
        reportParam.put("bubbleType", Integer.toString(msgItem.getMessageType()));
        UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
        EventReporter2.reportEvent(
                "YSDK_Bubble_Show",
                0,
                "bubble show",
                loginRecord.platform,
                loginRecord.open_id,
                reportParam,
                System.currentTimeMillis(),
                true);
    }

    @Override
    protected void run() {
        FloatIconManager.getInstance().updateMsgItem(msgItem);
        DebugConfigStore.putValue("key_last_show_bubble_timestamp", System.currentTimeMillis());
        reportBubbleShow();
    }

    @Override
    protected boolean isHandled() {
        if (msgItem != null
                && msgItem.getMsgAction() != null
                && msgItem.getMsgAction().getActionType() != 0) {
            // The default 0L means a first bubble passes the gap check. For example, with the last
            // show at 10000 and now at 14000 the gap is 4000, below 5000, so the method returns
            // true; at 15000 it returns false.
            Object lastBubbleTimeObj = DebugConfigStore.getValue("key_last_show_bubble_timestamp", 0L);
            if (lastBubbleTimeObj instanceof Long) {
                long lastBubbleTimeStamp = (Long) lastBubbleTimeObj;
                if (System.currentTimeMillis() - lastBubbleTimeStamp >= 5000L) {
                    return false;
                }
            } else {
                return true;
            }
        }
        return true;
    }
}
