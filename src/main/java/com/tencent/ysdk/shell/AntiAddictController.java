package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

import org.json.JSONObject;

/**
 * This contract holds the anti-addiction state: lock, certification and online status, plus the
 * listeners that receive AntiAddictRet results.
 */
public interface AntiAddictController {

    /**
     * The forced argument and the returned boolean are defined by each implementation; this
     * interface only declares them.
     */
    public boolean handleInstructionConfig(JSONObject packet, JSONObject data, InstructionCallback callback, boolean forced);  // 处理后台返回的响应数据

    public void setGameBackground();  // 初始化

    public void onPopupDismiss();  // 刷新方法

    public void onResumeFromBackground();  // 停止操作

    public boolean setGameStart();  // 判断账号是否被锁定

    public boolean isMinor();  // 判断是否有有效证书

    public int getRemainingTime();  // 获取当前认证状态

    public boolean setGameEnd();  // 判断账号是否已验证

    public void sendWindowCloseMessage();  // 重置

    public void setAntiAddictListener(AntiAddictListener listener);  // 添加监听器

    public void setExternalListener(AntiAddictListener listener);

    public void notifyLimit(int status, AntiAddictRet result);  // 处理返回结果

    public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener);  // 设置注册窗口关闭监听器

    public void queryCertification(QueryCertificationCallback callback);  // 查询认证信息

    /**
     * Reports the executed instruction, with the time it ran, to the server.
     */
    public void reportInstructionExecute(AntiAddictRet result, long timestamp);  // 保存结果和时间戳

    public void setDebugEnabled(boolean online);  // 设置在线状态

    public void retryPendingInstruction();  // 检查当前状态

    public void setMinorFlag(boolean forced);  // 设置是否强制验证

    public void log(String accountId);
}
