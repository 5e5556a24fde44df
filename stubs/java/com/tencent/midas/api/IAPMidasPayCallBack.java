// Stand-in for the Midas billing SDK's com.tencent.midas.api.IAPMidasPayCallBack: how a payment ended.
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
