package com.tencent.ysdk.shell;

/** Another name for StringUtils, with the blank test its callers use. */
public class StringUtil extends StringUtils {

    /**
     * Unlike isEmpty, whitespace-only text such as "  " counts as blank.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
