// Stand-in for the cloud-gaming SDK's com.tencent.gamematrixsdk.msg.CloudInfo: the cloud device
// running the game and the identity it runs it for.
package com.tencent.gamematrixsdk.msg;

public class CloudInfo {
    public String deviceId;
    public String identity;
}
