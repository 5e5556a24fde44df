package com.tencent.ysdk.shell;

import java.io.File;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex: of a string (UTF-8), used as a key or a signature part, and of a
 * file. A failure gives "".
 */
public class UrlHasher {
    /**
     * Null text, or a failed digest, gives ""; otherwise 32 hex characters.
     */
    public static String md5(String text) {
        try {
            return FileMd5Util.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same as md5.
     */
    public static String hash(String url) {
        return md5(url);
    }

    public static String hashFile(File file) {
        return FileMd5Util.md5File(file.getPath());
    }
}
