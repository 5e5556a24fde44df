// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.diffdev.IDiffDevOAuth: sign-in by a QR
// code scanned on another device.
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {
    boolean auth(String appId, String scope, String noncestr, String timestamp, String signature, OAuthListener listener);

    boolean stopAuth();

    void removeAllListeners();
}
