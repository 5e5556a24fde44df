// Stand-in for the cloud-gaming SDK's com.tencent.gamematrixsdk.msg.DeviceInfo: the player's own
// device, as the cloud host reports it.
package com.tencent.gamematrixsdk.msg;

public class DeviceInfo {
    public String qimei;
    public String imei;
    public String type;
    public String uevent;
    public String extra;
}
