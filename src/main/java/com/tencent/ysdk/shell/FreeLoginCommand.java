/*
 * A named command whose content is hex-encoded UTF-8 login info. The content is decoded once when
 * the command is built and passed to UserLoginManager on execute.
 */
package com.tencent.ysdk.shell;

public class FreeLoginCommand extends NamedBase {

    private String loginInfo;

    public FreeLoginCommand(String content) {
        super(content);
        Logger2.info("YSDK.FreeLoginCommand", "new FreeLoginCommand");
        loginInfo = HexUtils.hexToUtf8(content);
    }

    @Override
    public void execute() {
        try {
            Logger2.info("YSDK.FreeLoginCommand", "execute");
            UserLoginManager.getInstance().setLoginInfo(loginInfo);
            Logger2.info("YSDK.FreeLoginCommand", "execute finish");
        } catch (Throwable t) {
            Logger2.error("YSDK.FreeLoginCommand", "freeLogin fail " + t.getMessage());
        }

    }

}
