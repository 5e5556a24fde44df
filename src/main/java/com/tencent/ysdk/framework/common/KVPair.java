package com.tencent.ysdk.framework.common;

/**
 * One key and its value, as extras are handed to the game (WakeupRet.ext_info).
 */
public class KVPair {
    public String key = "";
    public String value = "";

    @Override
    public String toString() {
        // Key "a" with value "1" prints "a=1".
        return key + "=" + value;
    }
}
