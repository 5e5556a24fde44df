/*
 * Builds the cmd URL for a command name. It uses the test host over plain HTTP when YsdkCore
 * reports a test environment and the HTTPS host otherwise. The command is placed after /cmd/ and
 * the result ends in "?" so query parameters can follow.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class UrlBuilder2 {

    public static String buildCmdUrl(String command) {
        if (YsdkCore.getInstance().isTestEnv()) {
            return String.format("http://test.example/cmd/%s?", (Object[]) new String[]{command});
        }
        return String.format("https://api.example/cmd/%s?", (Object[]) new String[]{command});
    }

}
