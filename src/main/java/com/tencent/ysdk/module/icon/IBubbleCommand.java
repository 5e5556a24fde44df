package com.tencent.ysdk.module.icon;

/**
 * A bubble shown on the floating icon, run when its tips bar is clicked.
 */
public interface IBubbleCommand {
    void execute();
}
