/*
 * Shows or dismisses a view and exposes it as an AccelerateInfo.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.AccelerateInfo;

public interface Presenter {
    public void show();
    public void dismiss();
    public AccelerateInfo getView();
}
