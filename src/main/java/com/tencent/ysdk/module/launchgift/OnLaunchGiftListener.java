package com.tencent.ysdk.module.launchgift;

/**
 * Told when the game was launched with a gift: its key, time (ms) and value.
 */
public interface OnLaunchGiftListener {
    /**
     * timeMillis is in milliseconds; key and value come as plain strings.
     */
    void notifyLaunchGift(String key, long timeMillis, String value);
}
