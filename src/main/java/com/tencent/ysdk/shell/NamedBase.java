package com.tencent.ysdk.shell;

/**
 * A command from the cloud-gaming host, made from the event's data string (kept as its name).
 */
public abstract class NamedBase implements Command {
    protected String name;

    /**
     * The name holds the event's data string as given.
     */
    protected NamedBase(String name) {
        this.name = name;
    }
}
