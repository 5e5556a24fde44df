/*
 * Holds the masked-phone-number reply. parseData reads the channel, carrier types, masked number
 * and token from a JSON object. The getters read those fields back, and getCarrierName turns
 * carrierType into a name through UrlBuilder.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

public class GetMaskPhoneResponse extends GwResponse {
    /**
     * Public and not set by parseData, so it keeps whatever a caller assigns.
     */
    public String traceId;

    /*
     * 脱敏手机号的授权令牌
     */
    private String token;

    /*
     * 渠道
     */
    private int channel;

    /**
     * 渠道运营商类型<br>
     * 枚举值：<br>
     * 1 中国移动运营商<br>
     * 2 中国联通运营商<br>
     * 3 中国电信运营商<br>
     */
    private int channelCarrierType;


    /*
     * 脱敏手机号
     */
    private String maskMobile;

    /**
     * 用户所属运营商类型：<br>
     * 枚举值：<br>
     * 1 中国移动运营商<br>
     * 2 中国联通运营商<br>
     * 3 中国电信运营商<br>
     */
    private int carrierType;


    /**
     * Before parseData has run, carrierType is 0, and the name is whatever UrlBuilder returns for
     * 0.
     */
    public String getCarrierName() {
        return UrlBuilder.carrierName(carrierType);
    }


    public String getToken() {
        return token;
    }

    public int getCarrierType() {
        return carrierType;
    }

    public String getMaskMobile() {
        return maskMobile;
    }

    @Override
    protected String getDataKey() {
        return "maskData";
    }

    @Override
    protected void parseData(JSONObject json) {
        // A null object leaves every field unchanged, which is 0 or null on a fresh instance.
        if (json == null) {
            return;
        }
        // optInt and optString return 0 and an empty string for absent keys, so a partial object
        // still parses without throwing.
        channel = json.optInt("channel");
        channelCarrierType = json.optInt("channelCarrierType");
        maskMobile = json.optString("maskMobile");
        carrierType = json.optInt("carrierType");
        token = json.optString("token");
    }

    @Override
    public String toString() {
        // The token and traceId are left out of this text.
        return "GetMaskPhoneResponse{" +
                "channel=" + channel +
                ", channelCarrierType=" + channelCarrierType +
                ", maskMobile='" + maskMobile + '\'' +
                ", carrierType=" + carrierType +
                ", code=" + code +
                ", status='" + status + '\'' +
                ", message='" + errorMsg + '\'' +
                ", msgID='" + msgId + '\'' +
                ", timeCost=" + timeCost +
                '}';
    }
}
