/*
 * Callback that receives four login-related strings in a single call.
 */
package com.tencent.ysdk.shell;

public interface StringQuadCallback {
    void onResult(String openId, String openKey, String payToken, String pf);
}
