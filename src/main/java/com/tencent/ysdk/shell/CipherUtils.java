/*
 * Computes an HMAC-SHA256 of data under key with the JCA Mac API. A null or empty key, an invalid
 * key or a missing algorithm each give an empty array and a log line, while a real digest is 32
 * bytes.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {

    public static byte[] hmacSha256(byte[] data, byte[] key) {

        // SecretKeySpec throws on an empty key, so this returns early instead.
        if (key == null || key.length == 0) {
            return new byte[0];
        }

        // Kept for the missing-algorithm case and replaced when the key is rejected.
        String error = "No HmacSHA256 Algorithm Exception";
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);
            return mac.doFinal(data);
        } catch (InvalidKeyException e) {
            error = "InvalidKeyException";
        } catch (NoSuchAlgorithmException e) {
        }
        Logger.e("CipherUtils", error);
        return new byte[0];
    }
}
