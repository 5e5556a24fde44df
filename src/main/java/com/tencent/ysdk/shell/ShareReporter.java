/*
 * Reports native share events for H5 URL shares. Each public entry point uses a fixed event name
 * and builds an extra map with the channel, URL, error code and message. It tags the event with
 * the platform and open_id of the current login record. isUrlShare tells callers which share types
 * count as URL shares.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class ShareReporter {

    protected static void reportShareStatus(int errorCode, String circleCenterUrl, ShareRet.ShareType channel,
                                            String cgiError, String cgiErrorMsg) {
        reportShareEvent("YSDK_H5_SHARE_URL_NATIVE_SHARE_STATUS", errorCode, circleCenterUrl, channel, cgiError, cgiErrorMsg);
    }

    private static void reportShareEvent(String eventName, int result, String desc, ShareRet.ShareType channel,
                                         String cgiError, String cgiErrorMsg) {
        // channel.name() is called directly, so channel must not be null.
        Map<String, String> exData = new HashMap<>();
        exData.put("shareChannel", channel.name());
        exData.put("shareURL", desc);
        exData.put("errCode", cgiError);
        exData.put("errMsg", cgiErrorMsg);

        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        // The event description is an empty string; the URL travels only in exData under
        // "shareURL".
        EventReporter2.reportEvent(eventName, result, "", ret.platform, ret.open_id, exData,
                System.currentTimeMillis(), true);
    }

    protected static boolean isUrlShare(ShareRet ret) {
        if (ret == null) {
            return false;
        }
        ShareRet.ShareType channel = ret.shareType;
        // Only these four types count; any other type, or a null ret, gives false.
        return channel == ShareRet.ShareType.WXTimeLineURL
                || channel == ShareRet.ShareType.WXFriendURL
                || channel == ShareRet.ShareType.QQFriendURL
                || channel == ShareRet.ShareType.QZoneURL;
    }

    protected static void reportShareChannelClick(int errorCode, String circleCenterUrl, ShareRet.ShareType channel,
                                                  String cgiError, String cgiErrorMsg) {
        reportShareEvent("YSDK_H5_SHARE_URL_NATIVE_CHANNEL_CLICK", errorCode, circleCenterUrl, channel,
                cgiError, cgiErrorMsg);
    }
}
