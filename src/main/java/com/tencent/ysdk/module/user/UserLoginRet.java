package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * Login result handed to the game: result codes, the account's platform and ids, and its tokens.
 */
public class UserLoginRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform = 0;
    public String open_id = "";
    public String nick_name = "";
    public String pf = "";
    public String pf_key = "";
    public long create_timestamp = 0;
    public long update_timestamp = 0;
    public int errorCode = 0;
    public boolean hasAddictInstructions = false;
    /**
     * Vector locks each call, but the for-each loops below do not; changing the list while one
     * runs throws ConcurrentModificationException.
     */
    public Vector<UserToken> token = new Vector<UserToken>();

    private String regChannel = "";
    private int userType = 0;
    private int loginType = 0;

    public UserLoginRet() {
    }

    /**
     * Copies tokens one by one; a null other leaves every field at its default.
     */
    public UserLoginRet(UserLoginRet other) {
        copy(other);
    }

    /**
     * Takes every field of other; tokens are copied one by one, so changing a token of either
     * result leaves the other as it was. A null other changes nothing.
     */
    public void copy(UserLoginRet other) {
        if (other == null) {
            return;
        }
        ret = other.ret;
        flag = other.flag;
        msg = other.msg;
        platform = other.platform;
        open_id = other.open_id;
        nick_name = other.nick_name;
        pf = other.pf;
        pf_key = other.pf_key;
        create_timestamp = other.create_timestamp;
        update_timestamp = other.update_timestamp;
        errorCode = other.errorCode;
        hasAddictInstructions = other.hasAddictInstructions;
        regChannel = other.regChannel;
        userType = other.userType;
        loginType = other.loginType;
        // other.token must hold no null entries; UserToken's copy constructor reads fields from
        // each one.
        Vector<UserToken> tokens = new Vector<UserToken>();
        for (UserToken t : other.token) {
            tokens.add(new UserToken(t));
        }
        token = tokens;
    }

    /**
     * The first token of this type; never null: when there is none an empty token of the type is
     * returned (not added to the result).
     */
    public UserToken getTokenByType(int type) {
        for (UserToken t : token) {
            if (t != null && t.type == type) {
                return t;
            }
        }
        // Its value is empty and its expiration 0, from UserToken's defaults.
        UserToken empty = new UserToken();
        empty.type = type;
        return empty;
    }

    /**
     * Tokens are scanned in list order and the first one of any listed type wins; with tokens
     * [type 3 "w", type 1 "q"], getAccessToken gives "w", not "q".
     */
    private String firstValue(int... types) {
        for (UserToken t : token) {
            if (t == null) {
                continue;
            }
            for (int type : types) {
                if (t.type == type) {
                    // A null value reads as empty, so the token getters never return null.
                    return t.value == null ? "" : t.value;
                }
            }
        }
        return "";
    }

    /** The QQ (1), WX (3), guest (5) or phone (7) access token; empty when there is none. */
    public String getAccessToken() {
        return firstValue(1, 3, 5, 7);
    }

    /** The QQ pay token (2); empty when there is none. */
    public String getPayToken() {
        return firstValue(2);
    }

    /** The WX (4) or phone (8) refresh token; empty when there is none. */
    public String getRefreshToken() {
        return firstValue(4, 8);
    }

    public String getRegChannel() {
        return regChannel;
    }

    public void setRegChannel(String regChannel) {
        // Null is stored as empty, so getRegChannel never returns null.
        this.regChannel = regChannel == null ? "" : regChannel;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    @Override
    public String toString() {
        // Prints the whole token list, values included; regChannel, timestamps and errorCode are
        // left out.
        return "ret: " + ret + "\n"
                + "flag: " + flag + "\n"
                + "msg: " + msg + "\n"
                + "platform: " + platform + "\n"
                + "open_id: " + open_id + "\n"
                + "nick_name: " + nick_name + "\n"
                + "pf: " + pf + "\n"
                + "pf_key: " + pf_key + "\n"
                + "user_type: " + userType + "\n"
                + "login_type: " + loginType + "\n"
                + "token: " + token + "\n";
    }
}
