/*
 * Builds platform key strings. In a cloud-game environment every key is the cloud platform ID,
 * falling back to "yybcloudgame" when that ID is empty; otherwise the key joins the start
 * platform's pfStr and the requested platform's pfStr with an underscore.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;

public class PlatformIdUtil {

    public static String getCloudPlatformKey() {
        return loadCloudPlatformId();
    }

    /**
     * platformId is read only outside the cloud branch.
     */
    public static String getPlatformKey(ePlatform platformId) {
        // 兼容云游戏判断
        if (UserLoginManager.getInstance().isCloudEnv()) {
            return loadCloudPlatformId();
        }
        return UserApi.getInstance().getStartPlatform().pfStr() + "_" + platformId.pfStr();
    }

    private static String loadCloudPlatformId() {
        String cloudPlatformId = UserLoginManager.getInstance().getCloudPlatformId();
        Logger2.info("YSDK", "cloudPlatformId= " + cloudPlatformId);
        if (TextUtils.isEmpty(cloudPlatformId)) {
            cloudPlatformId = "yybcloudgame";
        }
        return cloudPlatformId;
    }
}
