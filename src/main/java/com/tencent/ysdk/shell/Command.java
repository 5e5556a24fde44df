/*
 * A single action run through execute, with no arguments or result.
 */
package com.tencent.ysdk.shell;

public interface Command {

    void execute();
}
