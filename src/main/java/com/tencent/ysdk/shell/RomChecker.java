/*
 * Classifies the device under one of five vendor tags by substring-matching the lower-cased
 * display build ID and manufacturer. If none match, it falls back to the display ID itself or
 * "unknown". getRomName caches its result in a static field, and each is-check compares a tag
 * against that cached name.
 */
package com.tencent.ysdk.shell;

import android.os.Build;
import android.text.TextUtils;

/**
 * rom信息
 */
public class RomChecker {

    private static final String[] huaweiTags = {"huawei"};
    private static final String[] vivoTags = {"vivo"};
    private static final String[] xiaomiTags = {"xiaomi"};
    private static final String[] oppoTags = {"oppo"};
    private static final String[] meizuTags = {"meizu"};
    private static String cachedRom;

    /**
     * Any failure reading the property, or an empty value, leaves "unknown".
     */
    private static String getRomProperty() {
        String rom = "unknown";
        try {
            String value = DisplayUtils.getSystemProperty("ro.build.display.id", "");
            if (!TextUtils.isEmpty(value)) {
                rom = value.toLowerCase();
            }
        } catch (Throwable e) {
        }
        return rom;
    }

    /**
     * True on the first tag found in either string; false for an empty tag list.
     */
    private static boolean containsAny(String rom, String manufacturer, String ... romVal) {
        boolean found = false;
        for (String item : romVal) {
            if (rom.contains(item) || manufacturer.contains(item)) {
                found = true;
                break;
            }
        }

        return found;
    }

    private static String getManufacturer() {
        String manufacturer = "unknown";
        try {
            String value = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(value)) {
                manufacturer = value.toLowerCase();
            }
        } catch (Throwable e) {
        }
        return manufacturer;
    }

    /**
     * Tags are tried in a fixed order, so if the build ID holds one tag and the manufacturer
     * another, the earlier tag in this chain wins. With no match, the lower-cased display ID is
     * returned unchanged.
     */
    public static String getRomName() {
        if (!TextUtils.isEmpty(cachedRom)) {
            return cachedRom;
        }
        String rom = getRomProperty();
        String manufacturer = getManufacturer();

        if (containsAny(rom, manufacturer, huaweiTags)) {
            rom = huaweiTags[0];
        } else if (containsAny(rom, manufacturer, vivoTags)) {
            rom = vivoTags[0];
        } else if (containsAny(rom, manufacturer, xiaomiTags)) {
            rom = xiaomiTags[0];
        } else if (containsAny(rom, manufacturer, oppoTags)) {
            rom = oppoTags[0];
        } else if (containsAny(rom, manufacturer,meizuTags)) {
            rom = meizuTags[0];
        }

        // rom is never empty here, so later calls always return the cache and skip detection; the
        // field has no locking.
        cachedRom = rom;
        return rom;
    }

    public static boolean isHuawei() {
        return huaweiTags[0].equals(getRomName());
    }

    public static boolean isVivo() {
        return vivoTags[0].equals(getRomName());
    }

    public static boolean isXiaomi() {
        return xiaomiTags[0].equals(getRomName());
    }

    public static boolean isOppo() {
        return oppoTags[0].equals(getRomName());
    }

    public static boolean isMeizu() {
        return meizuTags[0].equals(getRomName());
    }
}
