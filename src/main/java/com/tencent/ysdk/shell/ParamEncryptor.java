/*
 * Passes operator, sign, key and parameter straight to the native YsdkSoInfo.e routine and returns
 * its string.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.jni.YsdkSoInfo;

public class ParamEncryptor {
    public static String encrypt(String operator, String sign, String desKey, String encParam){
        return YsdkSoInfo.e(operator, sign, desKey, encParam);
    }
}
