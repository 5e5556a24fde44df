package com.tencent.ysdk.shell;

/**
 * Query parts the phone login requests share, and the carrier names of the carrier types.
 */
public class UrlBuilder {
    private UrlBuilder() {
    }

    /**
     * Appends with a leading '&', so the query must already hold its first parameter, e.g. app id
     * 123 adds "&phoneAppId=123".
     */
    public static void appendCommonParams(StringBuilder query) {
        PhoneAppConfig config = PhoneAppConfig.getInstance();
        query.append("&").append("phoneAppId").append("=").append(UrlEncoder.urlEncodeSafe(config.getAppId()));
    }

    /**
     * 1 China Mobile, 2 China Unicom, 3 China Telecom.
     */
    public static String carrierName(int carrierType) {
        // Any other carrier type gives "".
        switch (carrierType) {
            case 1:
                return "中国移动";
            case 2:
                return "中国联通";
            case 3:
                return "中国电信";
            default:
                return "";
        }
    }
}
