// Stand-in for the JCE (TAF) codec's com.qq.taf.jce.JceUtil: field equality for the structs' equals.
package com.qq.taf.jce;

public final class JceUtil {
    private JceUtil() {
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
