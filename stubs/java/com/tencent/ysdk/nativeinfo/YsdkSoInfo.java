// Stand-in for the SDK's native info library (its JNI version query): no native library is
// loaded here, so it tells the Java stand-in's version.
package com.tencent.ysdk.nativeinfo;

public class YsdkSoInfo {

    public static String getSoVersion() {
        return "java-stand-in";
    }
}
