package com.tencent.ysdk.shell;

/** The patch's trailer flag byte; PatchReader consumes it without keeping its value. */
public class PatchFlag {
}
