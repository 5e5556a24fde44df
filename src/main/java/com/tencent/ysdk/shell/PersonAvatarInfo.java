/*
 * Fills the inherited small, middle and large avatar URLs from a platform-provided picture string:
 * for WX it derives them from a base URL, and for QQ from a base URL or, when no size suffix is
 * found, from a JSON document.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;

import org.json.JSONException;

/**
 * 用于处理头像
 */
public class PersonAvatarInfo extends PersonInfo {

    public String pictureUrl = "";

    public void updatePicture(ePlatform platform, String pictureUlr) {
        if (ePlatform.WX == platform) {
            setPictureUrl(pictureUlr);
        } else if (ePlatform.QQ == platform) {
            parseAvatarUrls(pictureUlr, pictureUlr);
        } else {
            Logger2.debug("YSDK_USER_PERSON", "bad platform:" + platform.platformStr());
        }
    }

    private void setPictureUrl(String url) {
        if (url.endsWith("/0") || url.endsWith("/46") || url.endsWith("/96")
                || url.endsWith("/132") || url.endsWith("/64")) {
            url = url.substring(0, url.lastIndexOf("/"));
        }
        pictureUrl = url;
        pictureSmall = pictureUrl + "/46";   //46*46 头像尺寸
        pictureMiddle = pictureUrl + "/96";  //96*96 头像尺寸
        pictureLarge = pictureUrl + "/132";  //132*132 头像尺寸
    }

    /**
     * 解析头像url
     */
    private void parseAvatarUrls(String originUrlString, String url) {
        // Both arguments receive the same string from updatePicture; a URL ending in /30, /50 or
        // /100 is treated as a size variant, and anything else is parsed as JSON, in which case
        // pictureUrl is left unchanged.
        if (url.endsWith("/30") || url.endsWith("/50") || url.endsWith("/100")) {
            String avatarUrl = url.substring(0, url.lastIndexOf("/"));
            pictureUrl = avatarUrl;
            pictureSmall = pictureUrl + "/30";   //30*30 头像尺寸
            pictureMiddle = pictureUrl + "/50";  //50*50 头像尺寸
            pictureLarge = pictureUrl + "/100";  //100*100 头像尺寸
        } else {
            try {
                JsonResponse picJson = new JsonResponse(originUrlString);
                pictureSmall = picJson.getString("small_url");
                pictureMiddle = picJson.getString("middle_url");
                pictureLarge = picJson.getString("big_url");
            } catch (JSONException je) {
                Logger2.debug("YSDK_USER_PERSON", "bad avatar json string");
            }
        }
    }

    @Override
    public String toString() {
        String result = "";
        result += super.toString();
        result += "pictureURL: " + pictureUrl + "\n";
        return result;
    }
}
