package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Rect;

/**
 * MIUI marks a notch with the build property ro.miui.notch=1 and sizes it with the system dimens
 * notch_width and notch_height.
 */
public class XiaomiViewProvider extends CutoutInfoProviderBase {
    @Override
    protected Rect getNotchRect(Context context) {
        return calcNotchRect(context, systemDimen(context, "notch_width"), systemDimen(context, "notch_height"));
    }

    @Override
    protected boolean hasNotch(Context context) {
        // Any value but "1" means no notch, including a missing property, which is read as "0".
        return "1".equals(DisplayUtils.getSystemProperty("ro.miui.notch", "0"));
    }

    private int systemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // An id of 0 means the ROM defines no such dimen, and the size falls back to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
