package com.tencent.ysdk.module.pay;

/**
 * A goods purchase as the game or the SDK describes it. tokenType 1: order made on the game's
 * server (goodsTokenUrl); 3: order made by the SDK from a product id (prodcutId).
 */
public class PayBuyGoodsPara {
    public String zoneId = "";
    /**
     * Defaults to 1, an order made on the game's server; set 3 and fill prodcutId for an order
     * made by the SDK.
     */
    public int tokenType = 1;
    public String prodcutId = "";
    public String goodsTokenUrl = "";
    public boolean isCanChange = false;
    public byte[] resData = null;
    public String reserv = "";
    public String unit = "";
    public boolean isShowNum = false;
    public String payChannel = "";
    public int gameLogo = 0;
    public int mallType = 0;
    public String ysdkExt = "";
}
