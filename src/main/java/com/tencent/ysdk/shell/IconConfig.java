package com.tencent.ysdk.shell;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating icon's config as the last icon request returned it: whether the icon may show, the
 * menu tabs, pictures, colours, sizes and the red point state.
 */
public class IconConfig {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built object.
     */
    private static volatile IconConfig instance;

    private boolean loaded;
    private boolean iconCanBeShowed;
    private int priority;
    private String menuMsgUrl = "";
    private List<MenuItem> menuList = new ArrayList<MenuItem>();
    private MenuIconInfo iconInfo = new MenuIconInfo();
    private boolean redPoint;
    // cleared when the sandbox turns auto login off; the icon stays hidden in the sandbox
    private boolean sandboxAllowed = true;

    public static IconConfig getInstance() {
        if (instance == null) {
            synchronized (IconConfig.class) {
                if (instance == null) {
                    instance = new IconConfig();
                }
            }
        }
        return instance;
    }

    /** Extra query parameters of the icon request: the icon version asked for. */
    public String getRequestParam() {
        // The YSDK_ICON_VERSION switch picks the version, YSDK_2 when unset. For example the
        // result is "&icon_version=YSDK_2", which goes into the query as is.
        return "&icon_version=" + UrlEncoder.encode(SwitchConfig.getString("YSDK_ICON_VERSION", "YSDK_2"));
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setIconCanBeShowed(boolean canBeShowed) {
        this.iconCanBeShowed = canBeShowed;
    }

    public boolean canIconBeShowed() {
        return iconCanBeShowed;
    }

    /**
     * Reads the same flag as canIconBeShowed.
     */
    public boolean isIconEnabled() {
        return iconCanBeShowed;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setMenuMsgUrl(String menuMsgUrl) {
        this.menuMsgUrl = menuMsgUrl;
    }

    /**
     * A tab keeps its red point only while its last_ts is newer than the one this user has seen.
     * The icon shows a red point when the config asks for one or any tab has one.
     */
    public void setMenuList(List menuList) {
        // The list is kept as given, not copied, and its items are changed in place. Every element
        // must be a MenuItem, because the loop casts each one.
        this.menuList = menuList;
        boolean anyRed = false;
        for (MenuItem item : this.menuList) {
            if (item.getRedPointId() != null && !RedPointManager.needShow(item.getRedPointId(), item.getLastTs())) {
                item.setRedPointAndroid(0);
            }
            anyRed |= item.isRedPointAndroid();
        }
        // Replaces the red point state, so a red point set by an earlier setIconInfo is lost when
        // this runs after it.
        redPoint = anyRed;
    }

    public void setIconInfo(MenuIconInfo info) {
        this.iconInfo = info;
        // Only turns the red point on. Any other value leaves it unchanged.
        if (info.getRedPointIcon() == 1) {
            redPoint = true;
        }
    }

    /**
     * getTabList, getIconList and getMenuItems all return the same live list.
     */
    public List getTabList() {
        return menuList;
    }

    public List getIconList() {
        return menuList;
    }

    public List<MenuItem> getMenuItems() {
        return menuList;
    }

    public int getIconSource() {
        return iconInfo.getIconPicSource();
    }

    public int getIconWidth() {
        return iconInfo.getIconSizeWidth();
    }

    public int getIconHeight() {
        return iconInfo.getIconSizeHeight();
    }

    public boolean isDarkMode() {
        return iconInfo.getDarkMode() == 1;
    }

    public String getBafuImageUrl() {
        return iconInfo.getBuffLevelPicUrl();
    }

    public String getBackgroundUrl() {
        return iconInfo.getBackgroundPicUrl();
    }

    public String getBackgroundColor() {
        return iconInfo.getBackgroundColor();
    }

    public boolean needPreloadFirstIcon() {
        return iconInfo.getMenuIsPreload() == 1;
    }

    public boolean hasRedPoint() {
        return redPoint;
    }

    public boolean isRedPointShown() {
        return redPoint;
    }

    public void setRedPoint(boolean redPoint) {
        this.redPoint = redPoint;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.sandboxAllowed = autoLogin;
    }

    public boolean isSandboxAllowed() {
        return sandboxAllowed;
    }
}
