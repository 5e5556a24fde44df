/*
 * Callback that receives a login result as a UserLoginRet.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

public interface LoginNotifyListener {
	void OnLoginNotify(UserLoginRet ysdkRet);
}
