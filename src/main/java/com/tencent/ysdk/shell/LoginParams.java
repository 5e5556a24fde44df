package com.tencent.ysdk.shell;

import java.util.Map;

/**
 * What LoginDialog shows: the login buttons (flags 4 QQ, 8 WeChat, 16 phone), whether it can be
 * closed, and the privacy links (title to URL) the user must agree to.
 */
public class LoginParams {
    /**
     * 4 | 8 | 16 = 28: the QQ, WeChat and phone buttons together.
     */
    public static final int ALL_PLATFORMS = 4 | 8 | 16;

    private final int loginFlags;
    private final boolean closable;
    private final Map<String, String> privacyLinks;

    public LoginParams(int loginFlags, boolean closable, Map<String, String> privacyLinks) {
        this.loginFlags = loginFlags;
        this.closable = closable;
        // The map is kept as given, not copied.
        this.privacyLinks = privacyLinks;
    }

    public int getLoginFlags() {
        return loginFlags;
    }

    public boolean isClosable() {
        return closable;
    }

    public Map<String, String> getPrivacyLinks() {
        return privacyLinks;
    }
}
