package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * The common face of the login sub-modules ("user_qq", "user_wx", "user_guest", "user_phone",
 * "user_free_login"). Each sub-module names its entry points its own way, so every member has a
 * default that does nothing; the facades (TencentHolder, WxApiHolder, GuestLoginManager,
 * PhoneLoginManager, UserLoginManager) call the names their module implements.
 */
public interface GuestModule {
    default void setUserListener(UserListener listener) {
    }

    default void setRelationListener(UserRelationListener listener) {
    }

    default void login() {
    }

    default void loginWithQQ() {
    }

    default void startLogin() {
    }

    default void startLoginFlow() {
    }

    default void guestLogin() {
    }

    default void notSupportLogin() {
    }

    default void notSupportWxLogin() {
    }

    default void login(UserLoginRet ret) {
    }

    default void logout() {
    }

    default void onLogout() {
    }

    default void onLogoutNotify(UserLoginRet ret) {
    }

    default void onRefresh() {
    }

    default void onReset2() {
    }

    default UserLoginRet getLoginRecord() {
        return null;
    }

    default UserLoginRet getLoginRet() {
        return getLoginRecord();
    }

    default UserLoginRet getLoginRetCopy() {
        return getLoginRet();
    }

    default UserLoginRet getLaunchLoginRet() {
        return null;
    }

    default UserLoginRet getPendingLoginRet() {
        return null;
    }

    default UserLoginRet getLaunchRecord() {
        return null;
    }

    default UserLoginRet createEmptyLoginRet() {
        return new UserLoginRet();
    }

    default void loginWithLocalRecord(boolean isAuto) {
    }

    default void startPhoneLogin(boolean isAuto) {
    }

    default void loginWithLaunchRecord() {
    }

    default void loginWithLaunchRecord2() {
    }

    default void loginWithCloudRecord(UserLoginRet ret) {
    }

    default void loginInBackground() {
    }

    default WakeupRet handleIntent(Intent intent) {
        return null;
    }

    default WakeupRet parseWakeupRet(Intent intent) {
        return null;
    }

    default boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    default void queryUserInfo(UserRelationListener listener) {
    }

    default void queryUserInfoAsync(UserRelationListener listener) {
    }

    default Object getTencent() {
        return null;
    }

    default Object getWxApi() {
        return null;
    }

    default Object getPlatform() {
        return null;
    }

    default Object getPlatformUser() {
        return null;
    }

    default Object getPlatformObject() {
        return null;
    }
}
