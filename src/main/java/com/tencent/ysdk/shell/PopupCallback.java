package com.tencent.ysdk.shell;

import android.view.View;

/**
 * Receives a popup's ready view, actions raised from an IconView, and cancellation.
 */
public interface PopupCallback {
    void onViewReady(View view);

    void onAction(int action, IconView source);

    void cancel();
}
