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
    // an executed anti-addiction instruction: its trace id, rule and time (s)
    public String traceId;
    public String ruleName;
    public int executeTime;
}
