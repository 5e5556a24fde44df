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
    public int getStatus() {
        int r = -1;
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            r = obj.getStatus();
        }
        return r;
    }

    public void notifyResult(int param1, AntiAddictRet antiAddictRet) {
        // 只使用已加载的委托对象，不触发加载
        AntiAddictController obj = delegate;
        if (obj != null) {
            obj.onResult(param1, antiAddictRet);
        }
    }

    public void addAntiAddictListener(AntiAddictListener antiAddictListener) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.addListener(antiAddictListener);
        }
    }

    public void addRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.setRegisterWindowCloseListener(listener);
        }
    }

    public void setQueryCertificationCallback(QueryCertificationCallback queryCertificationCallback) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.queryCertification(queryCertificationCallback);
        }
    }

    public void handleAntiAddictRet(AntiAddictRet antiAddictRet, long param2) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.saveRet(antiAddictRet, param2);
        }
    }

    public void onUserData(String str) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.setAccountId(str);
        }
    }

    public void setAntiAddictionEnabled(boolean z) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.setOnline(z);
        }
    }

    /**
     * Returns false without handling the response when the module is unavailable.
     */
    public boolean checkAntiAddictionLoginRules(JSONObject jSONObject, JSONObject jSONObject2, InstructionCallback instructionCallback, boolean z) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            return obj.handleResponse(jSONObject, jSONObject2, instructionCallback, z);
        }
        Logger2.info("AntiAddiction", "checkAntiAddictionLoginRules bad");
        return false;
    }

    public void removeAntiAddictListener(AntiAddictListener antiAddictListener) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.removeListener(antiAddictListener);
        }
    }

    public void setRealNameEnabled(boolean z) {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.setForceVerify(z);
        }
    }

    /**
     * Without a delegate, this method and isRegisterRequired report false.
     */
    public boolean isAntiAddictionActive() {
        boolean z = false;
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            z = obj.hasCertificate();
        }
        return z;
    }

    public void onRegisterWindowClose() {
        AntiAddictController obj = getDelegate();
        if (obj == null) {
            Logger2.info("AntiAddiction", "onRegisterWindowClose bad");
        } else {
            obj.reset();
        }
    }

    public void notifyLogin() {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.checkStatus();
        }
    }

    public void onActivityPause() {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.init();
        }
    }

    public void onActivityResume() {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.stop();
        }
    }

    public boolean isRegisterRequired() {
        boolean z = false;
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            z = obj.isCertified();
        }
        return z;
    }

    public boolean shouldShowDialog() {
        boolean z = false;
        // When this switch is on, the dialog is always suppressed, whatever the delegate's lock
        // state.
        if(SwitchConfig.getBoolean("YSDK_ANTIADDICTION_DIALOG_SWITCH", false))
            return false;
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            z = obj.isLocked();
        }
        return z;
    }

    public void resetState() {
        AntiAddictController obj = getDelegate();
        if (obj != null) {
            obj.refresh();
        }
    }
}
