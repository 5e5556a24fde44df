/*
 * Contract for a floating window that can be shown or hidden and exposes its View.
 */
package com.tencent.ysdk.shell;

import android.view.View;

public interface FloatingWindow {
    void setVisible(boolean visible);

    View getView();
}
