package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

import org.json.JSONObject;

/**
 * 防沉迷公开API，委托给 antiAddiction 模块实现
 */
public class AddictionTimeTracker {
    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile AddictionTimeTracker instance = null;

    private AntiAddictController delegate = null;

    /** 获取委托对象 */
    private AntiAddictController getDelegate() {
        // The delegate is looked up once and then reused. If the module is absent or has the wrong
        // type, the result stays null and the lookup is repeated on every later call.
        if (delegate != null) {
            return delegate;
        }
        ModuleManager mod = ModuleManager.getInstance();
        if (mod != null) {
            Object m = mod.getModule("antiAddiction");
            if (m instanceof AntiAddictController) {
                delegate = (AntiAddictController)m;
            }
        }
        return delegate;
    }

    public static AddictionTimeTracker getInstance() {
        if (instance == null) {
            synchronized (AddictionTimeTracker.class) {
                if (instance == null) {
                    instance = new AddictionTimeTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Returns -1 when the antiAddiction module is unavailable.
     */
    public int getDuration() {
        int r = -1;
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            r = obj.getRemainingTime();
        }
        return r;
    }

    public void notifyResult(int param1, AntiAddictRet antiAddictRet) {
        // 只使用已加载的委托对象，不触发加载
        AntiAddictController obj = delegate;
        if (obj != null) {
            obj.notifyLimit(param1, antiAddictRet);
        }
    }

    public void setAntiAddictListener(AntiAddictListener antiAddictListener) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.setAntiAddictListener(antiAddictListener);
        }
    }

    public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.setRegisterWindowCloseListener(listener);
        }
    }

    public void queryCertification(QueryCertificationCallback queryCertificationCallback) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.queryCertification(queryCertificationCallback);
        }
    }

    public void reportExecute(AntiAddictRet antiAddictRet, long param2) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.reportInstructionExecute(antiAddictRet, param2);
        }
    }

    public void log(String str) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.log(str);
        }
    }

    public void setLogEnable(boolean z) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.setDebugEnabled(z);
        }
    }

    /**
     * Returns false without handling the response when the module is unavailable.
     */
    public boolean checkAntiAddictionLoginRules(JSONObject jSONObject, JSONObject jSONObject2, InstructionCallback instructionCallback, boolean z) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            return obj.handleInstructionConfig(jSONObject, jSONObject2, instructionCallback, z);
        }
        Logger2.info("AntiAddiction", "checkAntiAddictionLoginRules bad");
        return false;
    }

    public void addLoginListener(AntiAddictListener antiAddictListener) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.setExternalListener(antiAddictListener);
        }
    }

    public void setTimerEnabled(boolean z) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.setMinorFlag(z);
        }
    }

    /**
     * Without a delegate, this method and endGame report false.
     */
    public boolean isAntiAddictionActive() {
        boolean z = false;
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            z = obj.isMinor();
        }
        return z;
    }

    public boolean isVisitor() {
        return isAntiAddictionActive();
    }

    public void onRegisterWindowClose() {
        AntiAddictController obj = getDelegate();
        if (obj == null) {
            Logger2.info("AntiAddiction", "onRegisterWindowClose bad");
        } else {
            obj.sendWindowCloseMessage();
        }
    }

    public void registerRealName() {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.retryPendingInstruction();
        }
    }

    public void onAppBackground() {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.setGameBackground();
        }
    }

    public void onAppForeground() {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.onResumeFromBackground();
        }
    }

    public boolean endGame() {
        boolean z = false;
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            z = obj.setGameEnd();
        }
        return z;
    }

    public boolean startGame() {
        boolean z = false;
        // When this switch is on, the module starts the timing itself at login, so this call does
        // nothing.
        if(SwitchConfig.getBoolean("YSDK_ANTIADDICTION_DIALOG_SWITCH", false))
            return false;
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            z = obj.setGameStart();
        }
        return z;
    }

    public void visitorLogin() {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.onPopupDismiss();
        }
    }
}
