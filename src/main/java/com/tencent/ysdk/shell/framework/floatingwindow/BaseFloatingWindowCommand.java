/*
 * Template for window commands: it keeps a type code for reporting, and execute runs doExecute,
 * logging any Exception instead of passing it to the caller.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import com.tencent.ysdk.shell.Logger2;

public abstract class BaseFloatingWindowCommand implements FloatingWindowCommand {

    private int type;

    public BaseFloatingWindowCommand(int type) {
        this.type = type;
    }

    @Override
    public int getCommandType() {
        return this.type;
    }

    @Override
    public final void execute() {
        try {
            doExecute();
        } catch (Exception e) {
            Logger2.logException("FloatingWindowCommand", e);
        }
    }

    protected abstract void doExecute();
}
