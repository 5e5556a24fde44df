package com.tencent.ysdk.shell.framework.floatingwindow;

/**
 * A floating window to show on the game's activity; its type is reported.
 */
public interface FloatingWindowCommand {
    /**
     * Names the window kind for reporting; execute does the showing.
     */
    int getCommandType();

    void execute();
}
