/*
 * Sets the contract for a login backend. It covers registering user listeners and the current
 * activity, logging in by platform or with a config and callback, logout, token refresh and
 * relation queries. It also covers passing on intents and activity results, sending login
 * notifications, auto-login, and reading or clearing the stored login record, open id, current
 * platform and last platform.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;

public interface LoginModule {
    void addUserListener(UserListener listener);
    void setActivity(Activity activity);
    void refreshToken();
    void queryRelation(ePlatform ePlatform, UserRelationListener listener);
    void loginWithConfig(YsdkLoginConfig loginConfig, Activity activity, IYsdkLoginCallback loginCallback);
    void login(ePlatform ePlatform);
    void logout();
    void handleIntent(Intent intent);
    void notifyLogin(UserLoginRet ret);
    boolean handleAutoLogin(boolean shouldCallback);
    UserLoginRet getLoginRecord();
    void checkLoginRecord(Activity activity);
    void clearLoginState();
    String getOpenId();
    ePlatform getLastPlatform();
    ePlatform getPlatform();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
