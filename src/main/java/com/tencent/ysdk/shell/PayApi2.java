/*
 * Declares the pay module's calls. Four methods start a payment, from goods parameters, a goods
 * token URL or a save value, and each reports through its PayListener. buildPayUrl builds a goods
 * URL from the same goods data, and showMessage shows a pay message.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;

/**
 * The pay module's contract, as PayApi calls it.
 */
public interface PayApi2 {

    void buyGoods(PayBuyGoodsPara para, PayListener listener);

    void buyGoods(String zoneId, PayItem goodsInfo, String midasSig, byte[] resData, boolean addAmtFlag,
            String metaData, String ysdkExt, PayListener listener);

    void requestLaunchPayment(String zoneId, String goodsTokenUrl, boolean isCanChange, byte[] resData,
            String ysdkExt, PayListener listener);

    void requestPayment(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExt,
            PayListener listener);

    String buildPayUrl(boolean addAmtFlag, PayItem goodsInfo, String midasSig, String metaData);

    /**
     * isAvailable is passed with the message.
     */
    void showMessage(boolean isAvailable, MsgItem payMsg);
}
