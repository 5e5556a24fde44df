package com.tencent.ysdk.shell;

import android.text.TextUtils;

public class PhoneChecker {
    /**
     * 中国手机号码格式检测
     * <ol>
     * <li>匹配规则：以1开头
     * <li>长度: 11位数字
     * </ol>
     *
     * @param phoneNum 输入手机号
     * @return true-合法手机号
     */
    private static boolean matchesChinaMobile(String phoneNum) {
        // 简单正则匹配
        if (phoneNum.matches("1[0-9]{10}")){
            return true;
        }
        return false;
    }

    /**
     * 输入的手机号码是否有效
     * <p>国家码为空时以中国为格式参考
     *
     * @param countryCode 国家码
     * @param phoneNum    输入的手机号码
     * @return true-合法手机号
     */
    public static boolean isValidPhone(String countryCode, String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        }

        // An empty country code is treated as "+86"; every other code currently fails.
        return TextUtils.isEmpty(countryCode)
                ? matchesRegion("+86", phoneNum)
                : matchesRegion(countryCode, phoneNum);
    }

    /**
     * 判断手机是否为有效的中国手机号
     *
     * @param phoneNumber 中国手机号
     * @return true-合法手机号
     */
    public static boolean isChinaPhone(String phoneNumber) {
        return isValidPhone("+86", phoneNumber);
    }

    /**
     * 校验参数，仅支持中国区域
     *
     * @param region     区域
     * @param phoneNumer 输入的手机号码
     */
    private static boolean matchesRegion(String region, String phoneNumer) {
        // Exact string match, so "86" without "+" is not recognised.
        switch (region) {
            case "+86":
                return matchesChinaMobile(phoneNumer);
            default:
                return false;
        }
    }
}
