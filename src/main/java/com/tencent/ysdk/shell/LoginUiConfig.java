package com.tencent.ysdk.shell;

/**
 * The configuration of the SDK's own login UI that start-up hands to YSDKLoginManager: the
 * default one (every platform's button, the privacy notice).
 */
public class LoginUiConfig {
    @Override
    public String toString() {
        // Carries no fields, so every instance is the default configuration.
        return "LoginUiConfig{default}";
    }
}
