package com.tencent.ysdk.module.pay;

/**
 * The game's listener for pay results.
 */
public interface PayListener {
    /**
     * ret.payState tells paid, cancelled, unknown or failed; see PayRet.
     */
    void OnPayNotify(PayRet ret);
}
