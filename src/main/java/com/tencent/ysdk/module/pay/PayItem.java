package com.tencent.ysdk.module.pay;

/**
 * One goods item to buy: id, name, description, unit, unit price and count.
 */
public class PayItem {
    public String id = "";
    public String name = "";
    public String desc = "";
    public String unit = "";
    /**
     * Unit price; with price 6 and num 10 the item costs 60.
     */
    public int price = 0;
    public int num = 0;
}
