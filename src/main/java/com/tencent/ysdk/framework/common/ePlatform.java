package com.tencent.ysdk.framework.common;

/**
 * Account platforms. The value is what login results carry in UserLoginRet.platform (QQ 1, WX 2,
 * guest 7, cloud free login 8, phone 9); the pf string names the platform in platform keys
 * ("start platform_login platform").
 */
public enum ePlatform {
    /**
     * The values have gaps: 4 to 6 are unused, and getEnum(5) gives None.
     */
    None(0, "desktop_m"),
    QQ(1, "qq_m"),
    WX(2, "wechat_m"),
    MyApp(3, "myapp_m"),
    Guest(7, "guest_m"),
    FreeLogin(8, "freelogin_m"),
    Phone(9, "phone_m");

    private final int value;
    private final String pf;

    ePlatform(int value, String pf) {
        this.value = value;
        this.pf = pf;
    }

    public int val() {
        return value;
    }

    public String pfStr() {
        return pf;
    }

    /** The same pf string, under the name some callers use. */
    public String platformStr() {
        return pf;
    }

    /**
     * The platform with this value; an unknown value gives None.
     */
    public static ePlatform getEnum(int value) {
        // The search is linear over the few constants; the first match wins, and the values are
        // distinct.
        for (ePlatform platform : values()) {
            if (platform.value == value) {
                return platform;
            }
        }
        // The value 0 also maps here, by its own entry.
        return None;
    }
}
