/*
 * Contract for an immersive floating icon: showing it from a URL with parameters, toggling or
 * hiding it per state string, and registering a state-change listener.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;

import java.util.HashMap;

public interface ImmersiveIconApi {

    /**
     * 悬浮球key
     */
    String getIconKey();

    void showIcon(String iconUrl, HashMap params);

    void setIconVisible(String state, boolean visible);

    void hideIcon(String state);

    void regOnStateChangeListener(OnStateChangeListener listener);
}
