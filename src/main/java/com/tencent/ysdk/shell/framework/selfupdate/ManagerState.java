/*
 * States handed to the update listener, such as updating once an update starts.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

public enum ManagerState {
    // 初始化失败
    initFailed,

    // 启动自更新,返回此状态
    updating,

    // 启动应用宝自更新
    updateyyb,
}
