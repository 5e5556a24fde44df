package com.tencent.ysdk.module.share.impl;

/**
 * A share result: where it was shared, whether the picture was a screen capture, the result code
 * (SUCCESS or one of the ERR_* codes) and message, and the game's extra info.
 */
public class ShareRet {
    public static final int SUCCESS = 0;
    /**
     * Codes group by target: 1xxx QQ, 2xxx WeChat, 3xxx BBS; x002 is the user cancelling in each
     * group.
     */
    public static final int ERR_QQ_ERR_COMM = 1001;
    public static final int ERR_QQ_ERR_USER_CANCEL = 1002;
    public static final int ERR_WX_ERR_ERR_COMM = 2001;
    public static final int ERR_WX_ERR_USER_CANCEL = 2002;
    public static final int ERR_WX_ERR_SENT_FAILED = 2003;
    public static final int ERR_WX_ERR_AUTH_DENIED = 2004;
    public static final int ERR_WX_ERR_UNSUPPORT = 2005;
    public static final int ERR_WX_ERR_UNKNOWN = 2006;
    public static final int ERR_BBS_ERR_COMM = 3001;
    public static final int ERR_BBS_USER_CANCEL = 3002;

    public enum ShareType {
        QQFriend, QZone, WXFriend, WXTimeLine, QQFriendURL, QZoneURL, WXFriendURL, WXTimeLineURL, BBS
    }

    /**
     * Defaults are QQFriend and SUCCESS, so a result never filled in reads as a QQ friend share
     * that worked.
     */
    public ShareType shareType = ShareType.QQFriend;
    public boolean isFromCap = false;
    public int retCode = SUCCESS;
    public String retMsg = "";
    public String extInfo = "";
    public String url = "";

    @Override
    public String toString() {
        return "shareType: " + shareType + ", isFromCap: " + isFromCap + ", retCode: " + retCode + ", retMsg: "
                + retMsg + ", extInfo: " + extInfo + ", url: " + url;
    }
}
