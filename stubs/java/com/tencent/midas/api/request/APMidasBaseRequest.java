// Stand-in for the Midas billing SDK's com.tencent.midas.api.request.APMidasBaseRequest: who pays
// (offer, open id and key, session, pf), in which zone, with which extras.
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String pf = "";
    public String pfKey = "";
    public String acctType = "";
    public String zoneId = "";
    public boolean isCanChange = true;
    public byte[] resData;
    public String reserv = "";
    public int gameLogo;
    public String unit = "";
    public boolean isShowNum = true;
    public String payChannel = "";

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setShowNum(boolean showNum) {
        this.isShowNum = showNum;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }
}
