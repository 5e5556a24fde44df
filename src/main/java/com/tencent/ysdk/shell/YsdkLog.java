package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

/** Another name some files log through: the libware Logger. */
public class YsdkLog extends Logger {
}
