package com.tencent.ysdk.module.user;

/**
 * One token of a login result. Types: 1 QQ access, 2 QQ pay, 3 WX access, 4 WX refresh,
 * 5 guest data, 6 cloud login access, 7 phone access, 8 phone refresh. Expiration is in epoch
 * seconds.
 */
public class UserToken {
    public int type = 0;
    public String value = "";
    /**
     * Epoch seconds and starts at 0; compare with System.currentTimeMillis() / 1000, not
     * milliseconds.
     */
    public long expiration = 0;

    public UserToken() {
    }

    /**
     * other must not be null; its fields are read directly.
     */
    public UserToken(UserToken other) {
        type = other.type;
        value = other.value;
        expiration = other.expiration;
    }

    @Override
    public String toString() {
        return "type: " + type + ", value: " + value + ", expiration: " + expiration;
    }
}
