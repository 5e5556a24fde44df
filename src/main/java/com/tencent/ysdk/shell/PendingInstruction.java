/*
 * Immutable holder for one deferred instruction: the anti-addiction result, the visitor login
 * model and the callback passed to the constructor are kept in final fields and returned unchanged
 * by the getters.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * An instruction waiting to be carried out, with the visitor config and the login's callback.
 */
public class PendingInstruction {
    private final AntiAddictRet antiAddictRet;
    private final VisitorLoginModel visitorLoginModel;
    private final InstructionCallback callback;

    /**
     * None of the three values is checked for null; each getter returns exactly what was passed
     * here.
     */
    public PendingInstruction(AntiAddictRet antiAddictRet, VisitorLoginModel visitorLoginModel,
            InstructionCallback callback) {
        this.antiAddictRet = antiAddictRet;
        this.visitorLoginModel = visitorLoginModel;
        this.callback = callback;
    }

    public AntiAddictRet getAntiAddictRet() {
        return antiAddictRet;
    }

    public VisitorLoginModel getVisitorLoginModel() {
        return visitorLoginModel;
    }

    public InstructionCallback getCallback() {
        return callback;
    }
}
