package com.tencent.ysdk.shell;

/** Decides whether a calling package is accepted. */
interface CallerPackageFilter {
    boolean accept(String callerPackageName);
}
