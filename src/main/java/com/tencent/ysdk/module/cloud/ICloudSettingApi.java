package com.tencent.ysdk.module.cloud;

/**
 * Pulls the SDK's settings from the server.
 */
public interface ICloudSettingApi {
    void pullCloudSettings(int requestType);
}
