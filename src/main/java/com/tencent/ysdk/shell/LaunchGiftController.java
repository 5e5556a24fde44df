/*
 * Declares the launch-gift operations: checking for a gift, listening for gift fetches, showing
 * the gift view, handling intents, and setting or reading the uid, open id and login config.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;

public interface LaunchGiftController
{

    boolean checkLaunchGift();

    /**
     * 
     * 监听礼包拉取
     * 
     */
    void regOnLaunchGiftListener(OnLaunchGiftListener listener);

    void setGameUID(String uid);

    void showLaunchGiftView();

    String getOpenId();

    void setLoginCallback(ConfigItem itemConf);

    void handleIntent(Intent intent);

    String getUid();
}
