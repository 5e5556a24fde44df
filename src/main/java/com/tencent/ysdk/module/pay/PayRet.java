package com.tencent.ysdk.module.pay;

/**
 * A pay result: result codes, the payer's platform, and what the billing service answered.
 * payState: 0 paid, 1 cancelled, 2 unknown, -1 failed before paying.
 */
public class PayRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform = 0;
    public int payChannel = -1;
    public int realSaveNum = 0;
    /**
     * Starts at -1, so a result that was never filled in reads as failed before paying.
     */
    public int payState = -1;
    public int provideState = -1;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";
    public String ysdkExtInfo = "";

    @Override
    public String toString() {
        // Logs every field, including the reserve strings and the extension info.
        return "ret: " + ret + ", flag: " + flag + ", msg: " + msg + ", platform: " + platform + ", payChannel: "
                + payChannel + ", realSaveNum: " + realSaveNum + ", payState: " + payState + ", provideState: "
                + provideState + ", extendInfo: " + extendInfo + ", payReserve1: " + payReserve1 + ", payReserve2: "
                + payReserve2 + ", payReserve3: " + payReserve3 + ", ysdkExtInfo: " + ysdkExtInfo;
    }
}
