package com.tencent.ysdk.shell;

import android.view.ViewGroup;

/**
 * A small status tip shown on a float menu tab.
 */
public interface IconMenuTips {
    /**
     * init prepares the tip, and setContainer gives the view group it is placed in.
     */
    void init();

    void setContainer(ViewGroup container);

    String getStatusText();
}
