/*
 * Callback receiving a full-screen view, an untyped list and a return code, plus a dismissal
 * signal.
 */
package com.tencent.ysdk.shell;

import java.util.ArrayList;

public interface ResultCallback {
    public void onResult(FullScreenView fullScreenView, ArrayList arrayList, int retCode);

    public void onDismiss();
}
