package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

import org.json.JSONObject;

/**
 * The anti-addiction module's contract, as AddictionTimeTracker calls it: play-time tracking,
 * instructions from the server, the listeners that receive AntiAddictRet results and the
 * real-name query.
 */
public interface AntiAddictController {

    /**
     * Handles the instructions that came with a login; false when there are none to handle.
     */
    public boolean handleInstructionConfig(JSONObject config, JSONObject visitorConfig, InstructionCallback callback, boolean isTimeInstruction);  // 处理后台返回的指令

    public void setGameBackground();  // 进入后台，上报时长

    public void onPopupDismiss();  // 弹窗关闭

    public void onResumeFromBackground();  // 回到前台，重新计时

    public boolean setGameStart();  // 游戏开始

    public boolean isMinor();  // 是否游客

    public int getRemainingTime();  // 剩余游戏时长

    public boolean setGameEnd();  // 游戏结束

    public void sendWindowCloseMessage();  // 通知注册窗口关闭

    public void setAntiAddictListener(AntiAddictListener listener);  // 设置监听器

    public void setExternalListener(AntiAddictListener listener);

    public void notifyLimit(int type, AntiAddictRet result);  // 通知登录或时长限制

    public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener);  // 设置注册窗口关闭监听器

    public void queryCertification(QueryCertificationCallback callback);  // 查询认证信息

    /**
     * Reports the executed instruction, with the time it ran, to the server.
     */
    public void reportInstructionExecute(AntiAddictRet result, long spendTime);  // 上报指令执行

    public void setDebugEnabled(boolean enabled);  // 日志开关

    public void retryPendingInstruction();  // 重新执行待处理指令

    public void setMinorFlag(boolean minorFlag);  // 设置游客标记

    public void log(String msg);
}
