package com.tencent.ysdk.shell;

/**
 * A login the cloud-gaming host carries out with the raw game info (CgLoginChecker).
 */
public interface CgLoginStrategy {
    boolean login(String gameInfo);
}
