package com.tencent.ysdk.module.user.impl.freelogin;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Login inside a cloud-game environment: the launch info the cloud host gave and the cloud
 * session's ids.
 */
public interface IFreeLoginUserApi {
    /**
     * The other methods describe the cloud session; read this one first.
     */
    boolean isCloudEnv();

    boolean isDebug();

    boolean canUseH5Pay();

    String getClientOfferId();

    String getClientOpenId();

    String getCloudBizId();

    String getCloudChannelId();

    String getCloudPlatformId();

    String getLinkId();

    void setLoginInfo(String info);

    String getLoginInfo();

    ePlatform getLoginPlatformFormInfo();

    int getSupportLoginPlatforms();

    boolean isCloudLaunchInfoValid();

    void setupCGLoginInfo();

    boolean userCloudLoginRecord();

    /**
     * Fills ret with the last cloud login result and returns its platform value (0 when ret is
     * null).
     */
    int loginBeforeCheck(ePlatform platform, UserLoginRet ret);

    /**
     * The parameters come as one JSON string.
     */
    void sendGameEvent(String jsonStrParam);
}
