/*
 * Static helpers that parse numbers with fallbacks, build the init-required prompt, encode
 * booleans as 1 or 0, turn a Bundle into key-value pairs, and check whether a timestamp falls on
 * today.
 */
package com.tencent.ysdk.shell;

import android.os.Bundle;

import com.tencent.ysdk.framework.common.KVPair;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.Vector;

public class ErrorMessages {
    public static int parseIntOrDefault(String value, int defaultValue) {
        int result = defaultValue;

        // Empty input and any parse failure both leave the default in place; for example, "12a"
        // with default 5 returns 5.
        if (!StringUtils.isEmpty(value)) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public static long parseLongOrDefault(String value, long defaultValue) {
        long result = defaultValue;

        if (!StringUtils.isEmpty(value)) {
            try {
                result = Long.parseLong(value);
            } catch (Exception ignored) {
            }
        }

        return result;
    }
    
    public static String formatPrompt(String method) {
        // The message says that YSDKApi.init must be called before the named method.
        return String.format("调用%1$s方法之前需要先调用YSDKApi.init方法进行初始化", method);
    }

    public static String toFlag(boolean flag) {
        return flag ? "1" : "0";
    }

    public static Vector bundleToPairs(Bundle b) {
        Vector kvParams = new Vector();
        if (b != null) {
            Set<String> keys = b.keySet();
            for (String key : keys) {
                KVPair kvPair = new KVPair();
                kvPair.key = key;
                Object value = b.get(key);
                // Keys mapped to null are skipped, so the result can hold fewer pairs than the
                // Bundle has keys; other values are stored as their toString text.
                if (value == null) {
                    continue;
                }
                kvPair.value = value.toString();
                kvParams.add(kvPair);
            }
        }

        return kvParams;
    }

    public static boolean isSameDay(long timestamp) {
        boolean isSameDay = false;
        if (timestamp <= 0) {
            return isSameDay;
        }
        // Both dates use the default Calendar's time zone, and the year is compared as well so
        // that the same day of year in another year does not match.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(timestamp));
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date(System.currentTimeMillis()));
        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
            isSameDay = true;
        }
        return isSameDay;
    }
}
