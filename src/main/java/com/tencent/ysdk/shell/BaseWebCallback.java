package com.tencent.ysdk.shell;

// 基础回调接口
public interface BaseWebCallback {
    // 回调执行方法
    void start();
}
