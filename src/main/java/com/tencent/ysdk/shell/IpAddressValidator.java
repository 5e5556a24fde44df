/*
 * Checks whether a string is a full IPv4 or IPv6 address. Any '.' selects the IPv4 rules: four
 * decimal fields of one to three digits, each at most 255, with no leading zeros. Otherwise the
 * string must be exactly eight colon-separated groups of one to four hex digits, so the compressed
 * "::" form is rejected.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

public class IpAddressValidator {
    public static boolean isValidIp(String ipAddress) {
        if(TextUtils.isEmpty(ipAddress)) {
            return false;
        }

        if(ipAddress.indexOf('.') >= 0) {
            // IPv4 validate
            int octetNo = 0;
            // startIdx holds the index of the previous separator; starting at -1 makes the first
            // field begin at index 0.
            int startIdx = -1;

            for(; octetNo < 4; octetNo++) {
                int endIdx;

                // The fourth field runs to the end of the string, so extra text fails the digit
                // check. For "1.2.3.4.5" the last field is "4.5", and its '.' is not a digit, so
                // the result is false.
                if(octetNo == 3) {
                    // last octet
                    endIdx = ipAddress.length();
                } else {
                    endIdx = ipAddress.indexOf('.', startIdx + 1);
                }

                if(endIdx < 0) {
                    // no more '.' found
                    return false;
                }

                // Field length is the gap between separators; two adjacent dots give len 0 and
                // fail, as do four or more digits.
                int len = endIdx - startIdx - 1;
                if(len < 1 || len > 3) {
                    // no. of digits invalid
                    return false;
                }

                // check each digit
                int octetValue = 0;
                for(int i = startIdx + 1; i < endIdx; i++) {
                    if(!Character.isDigit(ipAddress.charAt(i))) {
                        // not a digit
                        return false;
                    }

                    int digitValue = ipAddress.charAt(i) - '0';
                    octetValue = octetValue * 10 + digitValue;
                }

                if(octetValue > 255) {
                    // value out of range
                    return false;
                }

                // A non-zero value whose first character is '0' had a leading zero, e.g. "01"
                // gives value 1 with first char '0' and is rejected.
                if(octetValue > 0 && ipAddress.charAt(startIdx + 1) == '0') {
                    // leading zeroes not allowed
                    return false;
                }

                // Zero is allowed only as the single digit "0"; "00" or "000" gives value 0 with
                // len above 1 and is rejected.
                if(octetValue == 0 && len > 1) {
                    // leading zeroes not allowed
                    return false;
                }

                startIdx = endIdx;
            }
            return true;

        } else {
            // IPv6 validate
            int octetNo = 0;
            int startIdx = -1;

            // Exactly eight groups are read; the eighth runs to the end of the string, so a ninth
            // group or a trailing colon fails the hex check.
            for(; octetNo < 8; octetNo++) {
                int endIdx;

                if(octetNo == 7) {
                    // last group
                    endIdx = ipAddress.length();
                } else {
                    endIdx = ipAddress.indexOf(':', startIdx + 1);
                }

                if(endIdx < 0) {
                    // no more ':' found
                    return false;
                }

                int len = endIdx - startIdx - 1;
                // An empty group, as in "::1", gives len 0 and fails, which is why compressed
                // notation is rejected.
                if(len < 1 || len > 4) {
                    // no. of digits invalid
                    return false;
                }

                // check each digit
                for(int i = startIdx + 1; i < endIdx; i++) {
                    if(!Character.isDigit(ipAddress.charAt(i))) {
                        if('a' <= Character.toLowerCase(ipAddress.charAt(i)) && Character.toLowerCase(ipAddress.charAt(i)) <= 'f') {
                            // alphabet 'a' to 'f' or 'A' to 'F'
                            continue;
                        }
                        // not 0-9 and 'a' to 'f'
                        return false;
                    }
                }

                startIdx = endIdx;
            }
            return true;
        }
    }
}
