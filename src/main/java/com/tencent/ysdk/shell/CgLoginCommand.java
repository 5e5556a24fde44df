/*
 * Keeps a single shared command instance whose execute only logs, under the YSDK_CG_LOGIN tag, the
 * inherited name, or a fixed placeholder text when that name is null or empty.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

public class CgLoginCommand extends NamedBase {
    private CgLoginCommand() {
        super(null);
    }

    private static final CgLoginCommand instance = new CgLoginCommand();

    public static Command getInstance() {
        return instance;
    }

    @Override
    public void execute() {
        String message = "default command : empty data";
        if (!TextUtils.isEmpty(name)) {
            message = "clientCommand= " + name;
        }
        Logger2.info("YSDK_CG_LOGIN", message);
    }
}
