package com.tencent.ysdk.shell;

import org.json.JSONArray;

// 配置结果监听接口
public interface ConfigResultListener {

    // 回调方法，用于处理配置结果
    void resolve(JSONArray data);
}
