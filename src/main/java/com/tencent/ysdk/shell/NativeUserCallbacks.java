/*
 * Declares three static native overloads that take a login, wakeup or relation result; native code
 * supplies their bodies.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class NativeUserCallbacks
{
	public static native void a(UserLoginRet loginRet);

	public static native void a(WakeupRet wakeupRet);

	public static native void a(UserRelationRet relationRet);
}
