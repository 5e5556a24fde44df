/*
 * Declares two static native methods, one returning a String and one a byte array.
 */
package com.tencent.ysdk.shell;

public class NativeLib {

    public static native String b();

    public static native byte[] a();
}
