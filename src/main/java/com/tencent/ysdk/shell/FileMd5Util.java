package com.tencent.ysdk.shell;

import java.io.RandomAccessFile;
import java.security.MessageDigest;

/** MD5 (lower-case hex) of a file or a range of it; "" when it can't be read. */
public class FileMd5Util {
    public static String computeMd5(String path, long offset, int length) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            file.seek(offset);
            byte[] buf = new byte[8192];
            long left = length;
            int n;
            while (left > 0 && (n = file.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                md.update(buf, 0, n);
                left -= n;
            }
            return toHex(md.digest());
        } catch (Exception e) {
            ApkPatchLogger.error("FileMd5Util", ApkPatchLogger.stackTraceOf(e));
            return "";
        }
    }

    public static String md5File(String path) {
        return computeMd5(path, 0, (int) new java.io.File(path).length());
    }

    static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
