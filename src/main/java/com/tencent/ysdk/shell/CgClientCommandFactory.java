/*
 * Maps a cloud-game client event string to a Command built around its data payload, and falls back
 * to the shared CgLoginCommand instance for empty or unmatched events.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

public class CgClientCommandFactory {

    /**
     * Works in two steps: the string switch picks an integer type, then the second switch builds
     * the command; an empty or null event returns before either switch.
     */
    public static Command createCommand(String event, String data) {
        if (TextUtils.isEmpty(event)) {
            Logger2.debug("YSDK_CG_LOGIN", "createCGClientCommand empty event");
            return CgLoginCommand.getInstance();
        }
        Logger2.debug("YSDK_CG_LOGIN", "createCGClientCommand event= " + event);
        // Any event not listed keeps -1, which matches no case below.
        int type = -1;
        switch (event) {
            case "SHOW_CG_DEBUG_VIEW":
                type = 0;
                break;
            case "AUTH_LOGIN_CANCEL_FAIL":
                type = 1;
                break;
            case "CG_INIT_YSDK_EVENT":
                type = 2;
                break;
            case "CG_YSDK_PHONE_OAUTH_LOGIN_EVENT":
                type = 3;
                break;
            case "CG_YSDK_FREE_LOGIN_EVENT":
                type = 4;
                break;
            case "PLATFORM_REMOTE_EVENT":
                type = 5;
                break;
        }

        // Type 5 is assigned above but has no case here, so, like -1, it ends at the shared login
        // command; a new event needs a case in both switches.
        switch (type) {
            case 0:
                return new DebugViewCommand(data);
            case 1:
                return new AuthLoginFailCommand(data);
            case 2:
                return new InitCommand(data);
            case 3:
                return new CGPhoneOauthLoginCommand(data);
            case 4:
                return new FreeLoginCommand(data);
        }
        return CgLoginCommand.getInstance();
    }
}
