package com.tencent.ysdk.shell;

/**
 * ApiCallback接口定义了API调用结果的回调方法
 */
public interface ApiCallback {

    /**
     * API调用成功时的回调方法
     *
     * @param ret API调用结果
     */
    void onSuccess(ApiResult ret);

    /**
     * API调用失败时的回调方法
     *
     * @param retCode   返回码
     * @param errorCode 错误码
     * @param msg       错误信息
     */
    void onError(int retCode, int errorCode, String msg);
}
