/*
 * Converts between byte arrays and uppercase hex strings, and between UTF-8 text and hex by
 * chaining those conversions with UTF-8 encoding and decoding.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import java.nio.charset.Charset;

public class HexUtils {
    public static final byte[] EMPTY_BYTES = {};
    private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Each byte becomes two uppercase digits, high nibble first, so 0x0A gives "0A" and -1 gives
     * "FF"; null or empty input returns null, not "".
     */
    public static String bytesToHex(byte[] input) {
        if (input == null || input.length == 0) {
            return null;
        }
        char[] hex = new char[input.length * 2];
        for (int i = 0; i < input.length; i++) {
            byte octet = input[i];
            hex[2 * i + 1] = hexDigits[octet & 0xf];
            hex[2 * i + 0] = hexDigits[(byte) (octet >>> 4) & 0xf];
        }
        return new String(hex);
    }

    /**
     * Reads chars in pairs, so an odd length drops the last char ("1a2" gives the single byte
     * 0x1A), and non-hex chars count as 0; null or "" returns the shared EMPTY_BYTES.
     */
    public static byte[] hexToBytes(String hexStr) {
        if (hexStr == null || hexStr.equals("")) {
            return EMPTY_BYTES;
        }
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++) {
            char high = hexStr.charAt(i * 2);
            char low = hexStr.charAt(i * 2 + 1);
            result[i] = (byte) (hexCharToNibble(high) * 0x10
                    + hexCharToNibble(low));
        }
        return result;
    }

    public static byte hexCharToNibble(char input) {
        if (input >= '0' && input <= '9') {
            return (byte) (input - '0');
        } else if (input >= 'a' && input <= 'f') {
            return (byte) (input - 'a' + 0xA);
        } else if (input >= 'A' && input <= 'F') {
            return (byte) (input - 'A' + 0xA);
        } else {
            return 0;
        }
    }

    public static String hexToUtf8(String hex) {
        return new String(hexToBytes(hex), Charset.forName("UTF-8"));
    }

    /**
     * Null or empty input returns "", unlike bytesToHex, which returns null.
     */
    public static String utf8ToHex(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        } else {
            return bytesToHex(input.getBytes(Charset.forName("UTF-8")));
        }
    }
}
