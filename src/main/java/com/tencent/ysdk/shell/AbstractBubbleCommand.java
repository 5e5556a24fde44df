/*
 * Runs a bubble command only when isHandled reports false, and logs any exception from either call
 * instead of letting it reach the caller.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.icon.IBubbleCommand;

abstract class AbstractBubbleCommand implements IBubbleCommand {

    protected abstract void run();

    protected abstract boolean isHandled();

    @Override
    public void execute() {

        try {

            if (isHandled()) {
                return;
            }

            run();

        } catch (Exception e) {

            Logger2.debug("AbstractBubbleCommand", e);
        }
    }
}
