package com.tencent.ysdk.module.immersiveicon;

/**
 * Told when a feature of the immersive icon gets or loses its red point.
 */
public interface OnStateChangeListener {
    /**
     * hasNew is true while the red point for tag should show and false once it is cleared.
     */
    void onStateChange(String tag, boolean hasNew);
}
