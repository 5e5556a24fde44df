package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Plain data holder for the current login's platform and tokens.
 */
public class LoginInfo {
    public int loginType;
    public ePlatform platform;
    public String openId;
    public String accessToken;
    public String payToken;
}
