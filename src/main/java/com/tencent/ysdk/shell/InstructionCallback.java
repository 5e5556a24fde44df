package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * Receives what the anti-addiction check of a login decided; the login module finishes the login
 * accordingly.
 */
public interface InstructionCallback {

    /** The user must register the real name first (login flag 3103). */
    void onStart();

    /** A time instruction asks for the real name of a user who is no visitor (login flag 3101). */
    void onStop();

    /** The user plays on as a visitor: the login goes through. */
    void onPause();

    /** The real-name page or pop-up is done; the login is checked again with this visitor switch. */
    void onError(int errorCode);

    /** A login-limit instruction: the login goes through, the limit is notified after it. */
    void onResult(AntiAddictRet ret);
}
