/*
 * UserLoginManager obtains this contract from the "user_free_login" module and forwards its cloud
 * queries to it, falling back to empty, false or zero values when that module is absent.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

public interface CloudUserApi {

    String getCloudPlatformId();
    String getClientOpenId();

    boolean isCloudEnv();

    boolean canLoginPlatform(ePlatform platform);

    int getSupportLoginPlatforms();

    void setIdentityInfo(AccountInfo cgInfo);

    void sendGameEvent(String eventJsonStr);

    void setLaunchInfo(AccountInfo cgInfo);

    String getLinkId();

    String getClientOfferId();

    String getCloudBizId();

    String getCloudChannelId();

    boolean canUseH5Pay();

}
