// Stand-in for the cloud-gaming SDK's com.tencent.gamematrixsdk.CgSdkEvent: what the cloud host
// tells the game.
package com.tencent.gamematrixsdk;

import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;

public interface CgSdkEvent {
    void onClientEvent(String msg);

    void onCloudInfo(CloudInfo info);

    void onDeviceInfo(DeviceInfo info);
}
