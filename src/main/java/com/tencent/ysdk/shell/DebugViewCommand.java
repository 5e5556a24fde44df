package com.tencent.ysdk.shell;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Host event SHOW_CG_DEBUG_VIEW: shows the cloud-game debug dialog with the debug info the event
 * carries (hex of its UTF-8 JSON) on the current activity.
 */
public class DebugViewCommand extends NamedBase {
    public DebugViewCommand(String data) {
        super(data);
    }

    @Override
    public void execute() {
        final Activity activity = YsdkCore.getInstance().getCurrentActivity();
        if (activity == null) {
            Logger2.error("YSDK_CG_LOGIN", "show debug view: no activity");
            return;
        }
        final CgDebugInfo info = CgDebugInfo.parseDebugInfo(HexUtils.hexToUtf8(name));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CgDebugDialog(activity, info).show();
            }
        });
    }
}
