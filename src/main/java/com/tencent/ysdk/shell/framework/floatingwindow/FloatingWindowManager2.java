/*
 * Lazily created singleton that runs window commands on an activity, or holds them until a
 * suitable activity resumes. addCommand reports each command, then either posts it at once to the
 * current activity's decor view or appends it to a pending queue. It posts at once only if that
 * activity is allowed and not finishing. onActivityResumed drains the queue onto the resumed
 * activity, unless the stored login result has a non-zero ret, in which case the queue is
 * discarded. Each command shown is reported with display type 0 when run at once and 1 when run
 * from the queue.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.app.Activity;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.EventReporter2;
import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.PackageUtils2;
import com.tencent.ysdk.shell.UserApi;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class FloatingWindowManager2 {
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile FloatingWindowManager2 instance;
    /**
     * FIFO of commands waiting for an allowed, live activity; addCommand fills it, and
     * onActivityResumed empties it by running or discarding them.
     */
    private Queue pendingCommands = new ArrayDeque<>();

    private FloatingWindowManager2() {

    }

    public static FloatingWindowManager2 getInstance() {
        if (instance == null) {
            synchronized (FloatingWindowManager2.class) {
                if (instance == null) {
                    instance = new FloatingWindowManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the app label, package, version, host URL, SDK version and command type, tagged with
     * the stored login's platform and open id.
     */
    private void reportAddWindow(int type) {
        Map<String, String> eventInfo = new HashMap<String, String>();
        eventInfo.put("app_name", PackageUtils2.getAppLabel(YsdkCore.getInstance().getAppContext()));
        eventInfo.put("media_type", YsdkCore.getInstance().getAppPackageName());
        eventInfo.put("media_version", PackageUtils2.getVersionName(YsdkCore.getInstance().getAppContext()));
        eventInfo.put("media_channel", YsdkCore.getInstance().getHostUrl());
        eventInfo.put("log_version", YsdkCore.getInstance().getVersion());
        eventInfo.put("floating_window_type", String.valueOf(type));

        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        EventReporter2.reportEvent("YSDK_Add_Floating_Window",
                0,
                "add floating window",
                loginRet.platform,
                loginRet.open_id,
                eventInfo,
                System.currentTimeMillis(),
                true);
    }

    /**
     * Same payload as reportAddWindow plus displayType: 0 for immediate display, 1 for display
     * from the queue.
     */
    private void reportShowWindow(int type, int displayType) {
        Map<String, String> eventInfo = new HashMap<String, String>();
        eventInfo.put("app_name", PackageUtils2.getAppLabel(YsdkCore.getInstance().getAppContext()));
        eventInfo.put("media_type", YsdkCore.getInstance().getAppPackageName());
        eventInfo.put("media_version", PackageUtils2.getVersionName(YsdkCore.getInstance().getAppContext()));
        eventInfo.put("media_channel", YsdkCore.getInstance().getHostUrl());
        eventInfo.put("log_version", YsdkCore.getInstance().getVersion());
        eventInfo.put("floating_window_type", String.valueOf(type));
        eventInfo.put("floating_window_display_type", String.valueOf(displayType));

        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        EventReporter2.reportEvent("YSDK_Show_Floating_Window",
                0,
                "show floating window",
                loginRet.platform,
                loginRet.open_id,
                eventInfo,
                System.currentTimeMillis(),
                true);
    }

    /**
     * Posting to the decor view runs the command later on the UI thread's message queue instead of
     * inside the caller.
     */
    private void executeCommand(final Activity act, final FloatingWindowCommand command) {
        Logger2.log("FloatingWindowManager", "executeCommand " + act.toString());
        act.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                command.execute();
            }
        });
    }

    public void onActivityResumed(final Activity act) {
        if (act == null || act.isFinishing()) {
            Logger2.log("FloatingWindowManager", "onResume act is null or finishing");
            return;
        }
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        // A non-zero login ret drops every queued command, so none is shown after the login state
        // fails.
        if (loginRet.ret != 0) {
            //登录态异常了，把队列清理掉
            pendingCommands.clear();
        }
        // All queued commands go to this one activity, in insertion order.
        while (!pendingCommands.isEmpty()) {
            FloatingWindowCommand cmd = (FloatingWindowCommand) pendingCommands.poll();
            if (cmd == null) {
                continue;
            }
            executeCommand(act, cmd);
            reportShowWindow(cmd.getCommandType(), 1);
        }
    }

    public void addCommand(FloatingWindowCommand cmd) {
        boolean curActivityIsMain = YsdkCore.getInstance().isCurrentActivityAllowed();
        Activity curAct = YsdkCore.getInstance().getCurrentActivity();
        reportAddWindow(cmd.getCommandType());
        Logger2.log("FloatingWindowManager", "curActivityIsMain:" + curActivityIsMain + ", curAct:" + curAct + ", curAct.isFinishing():" + (curAct != null && curAct.isFinishing()));
        // All three conditions must hold for immediate display; otherwise the command waits for
        // the next onActivityResumed.
        if (curActivityIsMain && curAct != null && !curAct.isFinishing()) {
            reportShowWindow(cmd.getCommandType(), 0);
            executeCommand(curAct, cmd);
        } else {
            pendingCommands.add(cmd);
        }
    }

}
