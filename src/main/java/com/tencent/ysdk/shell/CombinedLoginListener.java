package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.user.UserListener;

/**
 * 同时接收登录回调与实名回调
 */
public interface CombinedLoginListener extends UserListener, AntiAddictListener {
}
