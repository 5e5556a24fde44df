package com.tencent.ysdk.shell;

import java.util.concurrent.ConcurrentHashMap;

/** Experiment switches by name; an unset or out-of-range value gives the default. */
public class ExperimentConfig {
    private static final ConcurrentHashMap<String, Integer> VALUES = new ConcurrentHashMap<String, Integer>();

    public static void put(String key, int value) {
        VALUES.put(key, value);
    }

    public static int getExpInt(String key, int min, int max, int defaultValue) {
        Integer v = VALUES.get(key);
        return v == null || v < min || v > max ? defaultValue : v;
    }
}
