/*
 * Percent-encodes text as UTF-8 for URL query values and joins a parameter string onto a URL.
 * encode and urlEncodeSafe both route through urlEncode after turning null into an empty string.
 */
package com.tencent.ysdk.shell;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {

    public static String urlEncode(String text) {
        String encodeStr = "";// UTF-8编码后字符串
        try {
            // If UTF-8 is reported unsupported, the result stays empty.
            encodeStr = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // 异常在这里可以忍受
        }

        // 空格被编码为 "+"，改为 "%20"
        encodeStr = encodeStr.replaceAll("\\+", "%20");

        // 将 "%7E" 还原为 "~"
        encodeStr = encodeStr.replaceAll("%7E", "~");

        // 将 "*" 转义
        encodeStr = encodeStr.replaceAll("\\*", "%2A");

        return encodeStr;
    }


    // 连接参数
    public static String appendParams(String url, String params) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }


        String tmpUrl = url;
        // A ? already in the URL means a query exists, so & is used: a?x=1 with y=2 gives
        // a?x=1&y=2.
        if (url.contains("?")) {
            tmpUrl += "&";
        } else {
            tmpUrl += "?";
        }


        // With empty params the separator is still appended, so a gives a?.
        if (!StringUtils.isEmpty(params)) {
            tmpUrl += params;
        }

        return tmpUrl;
    }


    public static String encode(String text) {
        return urlEncodeSafe(text);
    }

    // null 视为空串后再编码
    public static String urlEncodeSafe(String text) {
        if (text == null) {
            text = "";
        }

        return UrlEncoder.urlEncode(text);
    }

}
