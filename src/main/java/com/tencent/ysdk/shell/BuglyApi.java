/*
 * Gives callers one shared entry point for setting a listener on the module registered under
 * "bugly". The instance is created once, with double-checked locking on a volatile field. The
 * module is looked up in ModuleManager on first use and cached only once it is found. If it is
 * missing, each call looks it up again and logs a prompt instead of forwarding.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.bugly.BuglyListener;

public class BuglyApi {
    private static volatile BuglyApi bugly = null;
    private BuglyModule buglyModule = null;

    private BuglyApi() {
    }

    public static BuglyApi getInstance() {
        if (bugly == null) {
            synchronized (BuglyApi.class) {
                if (bugly == null) {
                    bugly = new BuglyApi();
                }
            }
        }
        return bugly;

    }

    /**
     * The cache is filled only on success, so a module registered after an earlier failed lookup
     * is still picked up later.
     */
    private BuglyModule getBuglyModule() {
        if (buglyModule != null) {
            return buglyModule;
        }

        ModuleManager manager = ModuleManager.getInstance();
        if (manager != null) {
            BaseModule module = manager.getModule("bugly");
            // A module with that name but another type is treated like a missing one, and the
            // method returns null.
            if (module instanceof BuglyModule) {
                buglyModule = (BuglyModule) module;
            }
        }
        return buglyModule;
    }

    public void setBuglyListener(BuglyListener buglyListener) {
        BuglyModule buglyModule2 = getBuglyModule();
        if (buglyModule2 != null) {
            buglyModule2.setBuglyListener(buglyListener);
        } else {
            Logger2.error("YSDK.BuglyApi", ErrorMessages.formatPrompt("setBuglyListener"));
        }
    }
}
