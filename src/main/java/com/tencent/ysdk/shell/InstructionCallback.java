package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * Receives lifecycle events and the final AntiAddictRet result of an instruction.
 */
public interface InstructionCallback {

    void onStart();

    void onStop();

    void onPause();

    void onError(int errorCode);

    void onResult(AntiAddictRet ret);
}
