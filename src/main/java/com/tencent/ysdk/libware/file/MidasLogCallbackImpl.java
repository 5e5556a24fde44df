package com.tencent.ysdk.libware.file;

/** The log hook PayModule hands the billing SDK: the SDK's Logger under that name. */
public class MidasLogCallbackImpl extends Logger {
}
