/*
 * Lists the user-module operations UserApi calls: login by platform, with UI or from the local
 * record, logout, user info queries, listener setup, and the activity lifecycle, intent and
 * activity-result hooks. Every method is abstract except onPause, whose default does nothing.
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

/**
 * What the "user" module offers UserApi.
 */
public interface IUserModule {
    ePlatform getRecordedPlatform();

    void loginWithLocalRecord();

    void onActivityCreated(Activity activity);

    void handleIntent(Intent intent);

    void logout();

    void login(ePlatform platform);

    void queryUserInfo(ePlatform platform, UserRelationListener listener);

    void loginWithUi(YsdkLoginConfig loginConfig, Activity activity, IYsdkLoginCallback callback);

    void setUserListener(UserListener listener);

    void notifyLoginAsync(UserLoginRet ret);

    void autoLoginIfEnabled();

    UserLoginRet getLoginRet();

    ePlatform getLoginPlatform();

    /**
     * onResume has to be implemented, while onPause has a no-op default, so an implementation
     * overrides onPause only when it needs it.
     */
    void onResume(Activity activity);

    /**
     * The user module has nothing to do when the game pauses.
     */
    default void onPause(Activity activity) {
    }

    boolean onResumeLogin(boolean fromLaunch);

    String getRegChannel2();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
