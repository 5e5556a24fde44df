package com.tencent.ysdk.shell;

/**
 * What a cloud settings pull sends: scene 0 at start with the device's details, scene 1 after a
 * login with the account's.
 */
class CloudRequestParams {
    String appId = "";
    int scene;
    String soMd5 = "";
    String hostUrl = "";
    String model = "";
    String screenDensity = "";
    String manufacturer = "";
    String version = "";
    String channel = "";
    int loginType;
    String netType = "";
    String openId = "";
    int platform;
    String regChannelId = "";
}
