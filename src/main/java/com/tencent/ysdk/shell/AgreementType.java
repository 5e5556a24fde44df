/*
 * Maps the numeric carrier codes 1, 2 and 3 used for phone-number authentication to a name, an
 * agreement title and an agreement URL each, with DEFAULT_TYPE for any other value; fromType picks
 * the constant and the getters expose the title and URL.
 */
package com.tencent.ysdk.shell;

/**
 * 号码认证 运营商协议枚举
 */
public enum AgreementType {

    /**
     * 默认
     */
    DEFAULT_TYPE(0, "默认", "默认", ""),
    /**
     * 中国移动
     */
    CN_MOBILE_TYPE(1, "中国移动", "《中国移动认证服务条款》", "https://wap.cmpassport.com/resources/html/contract.html"),
    /**
     * 联通
     */
    CN_UNICOM_TYPE(2, "联通统一认证", "《联通统一认证服务条款》", "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true"),
    /**
     * 电信
     */
    CN_TELECOM_TYPE(3, "天翼账号", "《天翼账号提供认证服务与隐私协议》", "https://e.189.cn/sdk/agreement/show.do?order=2&type=main&appKey=&hidetop=true&returnUrl=");


    /**
     * The type argument is not stored in any field, so numeric lookup depends only on the switch
     * in fromType, and a new constant needs a matching case there.
     */
    AgreementType(int type, String name, String agreementTitle, String agreementUrl) {
        this.name = name;
        this.agreementTitle = agreementTitle;
        this.agreementUrl = agreementUrl;
    }

    String name;

    String agreementTitle;

    String agreementUrl;

    /**
     * Any value other than 1, 2 or 3, including 0 and negatives, yields DEFAULT_TYPE, whose URL is
     * empty.
     */
    public static AgreementType fromType(int type) {
        switch (type) {
            case 1:
                return CN_MOBILE_TYPE;

            case 2:
                return CN_UNICOM_TYPE;

            case 3:
                return CN_TELECOM_TYPE;

            default:
                return DEFAULT_TYPE;
        }
    }

    public String getAgreementTitle() {
        return agreementTitle;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

}
