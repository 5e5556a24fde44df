package com.tencent.ysdk.shell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/** Encrypts (mode 1) or decrypts (mode 2) a file with AES under the MD5 of the key. */
public class FileCrypto {
    public boolean cryptFile(int mode, File in, File out, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            cipher.init(mode == 2 ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
            try (InputStream is = new FileInputStream(in);
                 OutputStream os = new CipherOutputStream(new FileOutputStream(out), cipher)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = is.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            Logger2.error("FileCrypto", "cryptFile failed: " + e);
            return false;
        }
    }
}
