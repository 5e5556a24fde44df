/*
 * Singleton front for anti-addiction features that forwards each call to an AntiAddictController
 * fetched from ModuleManager under the name "antiAddiction". The controller is looked up lazily
 * and cached once it is found. Calls made before the module is available are skipped or return
 * defaults, and each later call retries the lookup. Void methods do nothing without a controller,
 * getters fall back to -1 or false, and two methods log a line instead. Lifecycle calls such as
 * startGame, endGame, onAppBackground and onAppForeground pass straight to the matching controller
 * methods.
 */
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
     * volatile is required by the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private static volatile AddictionTimeTracker instance = null;

    /**
     * Stays null until a lookup finds a controller; once set it is never replaced or cleared.
     */
    private AntiAddictController delegate = null;

    /** 获取委托对象 */
    private AntiAddictController getDelegate() {
        if (delegate != null) {
            return delegate;
        }
        // If the manager is null, or the module is missing or of another type, delegate stays null
        // and the next call looks again.
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            Object module = moduleManager.getModule("antiAddiction");
            if (module instanceof AntiAddictController) {
                delegate = (AntiAddictController)module;
            }
        }
        return delegate;
    }

    public static AddictionTimeTracker getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (AddictionTimeTracker.class) {
                if (instance == null) {
                    instance = new AddictionTimeTracker();
                }
            }
        }
        return instance;
    }

    public int getDuration() {
        // -1 means no controller is available; otherwise the controller's remaining time is
        // returned unchanged.
        int remainingTime = -1;
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            remainingTime = controller.getRemainingTime();
        }
        return remainingTime;
    }

    public void notifyResult(int limitType, AntiAddictRet antiAddictRet) {
        // 只使用已加载的委托对象，不触发加载
        AntiAddictController controller = delegate;
        // A notification that arrives before any other method has loaded the controller is
        // therefore dropped.
        if (controller != null) {
            controller.notifyLimit(limitType, antiAddictRet);
        }
    }

    public void setAntiAddictListener(AntiAddictListener antiAddictListener) {
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            controller.setAntiAddictListener(antiAddictListener);
        }
    }

    public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            controller.setRegisterWindowCloseListener(listener);
        }
    }

    public void queryCertification(QueryCertificationCallback queryCertificationCallback) {
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            controller.queryCertification(queryCertificationCallback);
        }
    }

    public void reportExecute(AntiAddictRet antiAddictRet, long beginTime) {
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            controller.reportInstructionExecute(antiAddictRet, beginTime);
        }
    }

    public void log(String message) {
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            controller.log(message);
        }
    }

    public void setLogEnable(boolean enabled) {
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            controller.setDebugEnabled(enabled);
        }
    }

    /**
     * Without a controller this logs and returns false, the same value a controller could return.
     */
    public boolean checkAntiAddictionLoginRules(JSONObject judgeLoginJson, JSONObject visitorLoginJson, InstructionCallback instructionCallback, boolean isTimeInstruction) {
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            return controller.handleInstructionConfig(judgeLoginJson, visitorLoginJson, instructionCallback, isTimeInstruction);
        }
        Logger2.info("AntiAddiction", "checkAntiAddictionLoginRules bad");
        return false;
    }

    public void addLoginListener(AntiAddictListener antiAddictListener) {
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            controller.setExternalListener(antiAddictListener);
        }
    }

    /**
     * The flag is passed to the controller as its minor flag.
     */
    public void setTimerEnabled(boolean minorFlag) {
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            controller.setMinorFlag(minorFlag);
        }
    }

    /**
     * Without a delegate, this method and endGame report false.
     */
    public boolean isAntiAddictionActive() {
        boolean isMinor = false;
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            isMinor = controller.isMinor();
        }
        return isMinor;
    }

    public boolean isVisitor() {
        // Returns exactly what isAntiAddictionActive returns, which is the controller's isMinor
        // result.
        return isAntiAddictionActive();
    }

    public void onRegisterWindowClose() {
        AntiAddictController controller = getDelegate();
        // Without a controller the close event is only logged, not delivered.
        if (controller == null) {
            Logger2.info("AntiAddiction", "onRegisterWindowClose bad");
        } else {
            controller.sendWindowCloseMessage();
        }
    }

    public void registerRealName() {
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            // Asks the controller to retry its pending instruction.
            controller.retryPendingInstruction();
        }
    }

    public void onAppBackground() {
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            controller.setGameBackground();
        }
    }

    public void onAppForeground() {
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            controller.onResumeFromBackground();
        }
    }

    public boolean endGame() {
        boolean success = false;
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            success = controller.setGameEnd();
        }
        return success;
    }

    public boolean startGame() {
        boolean success = false;
        // When this switch is on, the module starts the timing itself at login, so this call does
        // nothing.
        if(SwitchConfig.getBoolean("YSDK_ANTIADDICTION_DIALOG_SWITCH", false))
            return false;
        // Reached only when the switch is off; it defaults to false when unset.
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            success = controller.setGameStart();
        }
        return success;
    }

    public void visitorLogin() {
        AntiAddictController controller = getDelegate();
        if (controller != null) {
            // Forwarded to the controller as a popup dismissal.
            controller.onPopupDismiss();
        }
    }
}
