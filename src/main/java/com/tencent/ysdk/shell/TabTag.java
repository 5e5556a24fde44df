package com.tencent.ysdk.shell;

/**
 * The label a menu tab carries (the menu item's "tag"), reported as tab_tag.
 */
public class TabTag {
    private final String tagName;

    public TabTag(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }
}
