package com.tencent.ysdk.module.user;

/**
 * The game's listener for login results, wake-ups and relation (user info) results.
 */
public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    /**
     * Wake-ups arrive here, separate from login results.
     */
    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet relationRet);
}
