/*
 * Parses the menu-icon response: the base fields are read first, and only a return code of 0 leads
 * into the "data" object and its "static" block. That block sets the icon flag, the menu's display
 * settings and the list of menu items, which are exposed through fields and getters. Everything
 * below "static" is read only when icon_can_be_showed is positive and menu_list is present;
 * otherwise the defaults declared here remain.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuIconInfo extends BaseResponse {

    public String menuMsgUrl = "";
    public String yybPicUrl = "";
    /**
     * Only appended to, never cleared here, so parsing a second response into the same object adds
     * its items after the first ones.
     */
    public List menuList = new ArrayList<MenuItem>();

    private int menuIsPreload = 0;
    private String buffLevelPicUrl = "";
    private String backgroundColor = "";
    private String backgroundPicUrl = "";
    private int iconSizeHeight = 0;
    private int iconSizeWidth = 0;
    private int iconPicSource = 0;
    /**
     * Defaults to 1, the same fallback used when menu_is_dark_mode is absent, so a missing key and
     * an unparsed response agree.
     */
    private int darkMode = 1;
    private int redPointIcon = 0;

    public int priority = 0;
    public boolean loaded = false;
    public boolean iconCanBeShowed = false;

    /**
     * A missing "data" is logged with the whole response; a present "data" without "static" is
     * ignored. Exceptions are printed, not rethrown.
     */
    private void parseData(JsonResponse resp) {
        try {
            if (resp.has("data")) {
                JSONObject data = resp.getJSONObject("data");
                JsonResponse rData = new JsonResponse(data);
                if (rData.has("static")) {
                    JSONObject sData = rData.optJSONObject("static");
                    parseStaticInfo(sData);
                }
            } else {
                Logger2.logError("YSDK ICON", resp.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseStaticInfo(JSONObject data) {
        try {
            JsonResponse rData = new JsonResponse(data);
            if (rData.has("icon_can_be_showed")) {
                int canBeShowed = rData.getInt("icon_can_be_showed");
                // Any positive value enables the icon, e.g. 2 gives true while 0 or -1 give false;
                // with the key absent the field keeps its earlier value.
                iconCanBeShowed = canBeShowed > 0;
            }
            // When false, no menu field is touched, so the getters return the declared defaults.
            if (iconCanBeShowed) {
                if (rData.has("menu_list")) {
                    if (rData.has("menu_tag")) {
                        rData.getString("menu_tag");
                    }
                    if (rData.has("menu_msg_url")) {
                        menuMsgUrl = rData.getString("menu_msg_url");
                    }
                    if (rData.has("yyb_pic_url")) {
                        yybPicUrl = rData.getString("yyb_pic_url");
                    }
                    menuIsPreload = rData.optInt("menu_is_preload");
                    buffLevelPicUrl = rData.optString("menu_buff_level_pic_url");
                    backgroundColor = rData.optString("menu_background_color");
                    backgroundPicUrl = rData.optString("menu_background_pic_url");
                    iconSizeHeight = rData.optInt("icon_size_height");
                    iconSizeWidth = rData.optInt("icon_size_width");
                    iconPicSource = rData.optInt("icon_pic_source");
                    darkMode = rData.optInt("menu_is_dark_mode", 1);
                    redPointIcon = rData.optInt("red_point_icon");

                    JSONArray mList = rData.optJSONArray("menu_list");
                    for (int i = 0; i < mList.length(); i++) {
                        JSONObject obj = mList.getJSONObject(i);
                        if (obj != null) {
                            MenuItem item = new MenuItem(obj);
                            // An item is kept only if its id, title, jump URL and picture URL are
                            // all non-empty and isShowMe is true; e.g. an item with a blank title
                            // is only logged.
                            if (TextUtils.isEmpty(item.getUniqId()) ||
                                    TextUtils.isEmpty(item.getTitle()) ||
                                    TextUtils.isEmpty(item.getJumpUrl()) ||
                                    TextUtils.isEmpty(item.getPicUrl()) ||
                                    !item.isShowMe()) {
                                Logger2.log("item info is null or not set to not show:" + item.toString());
                            } else {
                                menuList.add(item);
                            }
                        }
                    }
                }
            } else {
                Logger2.log("iconCanBeShowed is false");
            }
        } catch (Exception e) {
            // Parsing stops at the failing step; fields and items set before it are kept.
            Logger2.error("parseResponseStaticInfo exception");
            e.printStackTrace();
        }
    }

    public int getIconPicSource() {
        return iconPicSource;
    }

    public int getRedPointIcon() {
        return redPointIcon;
    }

    @Override
    public void parseResponse(JsonResponse r) {
        super.parseBaseInfo(r);
        // ret is filled by parseBaseInfo, so that call must come first; any non-zero code skips
        // all data parsing.
        if (ret == 0) {
            parseData(r);
        } else {
            Logger2.logError("YSDK ICON", r.toString());
        }
    }

    public int getIconSizeHeight() {
        return iconSizeHeight;
    }

    public int getIconSizeWidth() {
        return iconSizeWidth;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundPicUrl() {
        return backgroundPicUrl;
    }

    public String getBuffLevelPicUrl() {
        return buffLevelPicUrl;
    }

    public int getDarkMode() {
        return darkMode;
    }

    public int getMenuIsPreload() {
        return menuIsPreload;
    }
}
