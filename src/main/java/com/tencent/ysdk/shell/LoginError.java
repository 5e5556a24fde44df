/*
 * Maps numeric login error codes to user-facing messages and a retry flag. fromCode picks the
 * constant, and formatMessage builds display text with the codes embedded.
 */
package com.tencent.ysdk.shell;

public enum LoginError {
    DEFAULT(-1, "网络错误，请稍后重试", "网络错误，请稍后重试（%1$d,%2$d）", true),
    CANCEL(-2, "取消登录", "取消登录（%1$d,%2$d）", false),
    VERIFY_CODE_ERROR(12005, "验证码输入有误，请重试", "验证码输入有误，请重试", false),
    VERIFY_CODE_BUSY(12002, "接收短信过于频繁，请明日再试", "当前号码接收短信过于频繁，请明天再试", true),
    VERIFY_CODE_INVALID(12003, "验证码已失效，请重新发送后验证", "验证码已失效，请重新发送后验证", false),
    SEND_SMS_FAIL(104007, "验证码发送失败，请稍后重试", "验证码发送失败，请稍后重试（%1$d,%2$d）", true),
    OAUTH_LOGIN_FAIL(104013, "验证失败，请重试", "登录失败，请重试（%1$d）", true),
    NETWORK_ERROR(104013, "网络错误", "网络错误（%1$d,%2$d）", true),
    PHONE_NUM_ERROR(104012, "请输入正确的手机号", "请输入正确的手机号（%1$d,%2$d）", true),
    CAPTCHA_H5_LOAD_FAIL(104014, "网络错误", "网络错误（%1$d,%2$d）", true);

    /**
     * Several raw codes share one constant: 9001, 9004 and 9005 give CANCEL, and 12003 and 12004
     * give VERIFY_CODE_INVALID. Any unlisted code gives DEFAULT. Code 104013 returns
     * OAUTH_LOGIN_FAIL, so NETWORK_ERROR, which carries the same code, is reached only from
     * 100000.
     */
    public static LoginError fromCode(int code) {
        switch (code) {
            case 9001:
            case 9004:
            case 9005:
                return CANCEL;

            case 12005:
                return VERIFY_CODE_ERROR;

            case 12002:
                return VERIFY_CODE_BUSY;

            case 12003:
            case 12004:
                return VERIFY_CODE_INVALID;

            case 100000:
                return NETWORK_ERROR;

            case 104013:
                return OAUTH_LOGIN_FAIL;

            case 104007:
                return SEND_SMS_FAIL;

            case 104012:
                return PHONE_NUM_ERROR;

            case 104014:
                return CAPTCHA_H5_LOAD_FAIL;

            default:
                return DEFAULT;
        }
    }

    LoginError(int code, String message, String messageFormat, boolean retryable) {
        this.code = code;
        this.message = message;
        this.messageFormat = messageFormat;
        this.retryable = retryable;
    }

    public String getMessage() {
        return message;
    }

    /**
     * %1$d takes the constant's own code and %2$d takes errCode; for example,
     * SEND_SMS_FAIL.formatMessage(5) ends with 104007,5 in parentheses. Formats that lack a
     * placeholder simply leave that value out.
     */
    public String formatMessage(int errCode) {
        return String.format(messageFormat, code, errCode);
    }

    public boolean isRetryable() {
        return retryable;
    }

    int code;
    String message;
    String messageFormat;
    boolean retryable;
}
