// Stand-in for the Midas billing SDK's com.tencent.midas.api.APMidasResponse: a payment's result.
// resultCode 0 paid, -1 failed, 2 cancelled, 3 bad parameters.
package com.tencent.midas.api;

public class APMidasResponse {
    public int resultCode = -1;
    public String resultMsg = "";
    public int payChannel = -1;
    public int payState = -1;
    public int provideState = -1;
    public int realSaveNum;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";
}
