package com.tencent.ysdk.shell;

/**
 * Remembers which pay entry ("buygoods" or "recharge") ran last, for the pay reports.
 */
public class BuyTypeHelper {
    private static volatile String buyType = "";

    public static void setBuyType(String type) {
        buyType = type;
    }

    public static String getBuyType() {
        return buyType;
    }
}
