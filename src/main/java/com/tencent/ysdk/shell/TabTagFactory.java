package com.tencent.ysdk.shell;

import android.text.TextUtils;

public class TabTagFactory {
    /** A tab tag for an item that has a tag text, else null. */
    public static TabTag create(MenuItem item) {
        if (item == null || TextUtils.isEmpty(item.getTagText())) {
            return null;
        }
        return new TabTag(item.getTagText());
    }
}
