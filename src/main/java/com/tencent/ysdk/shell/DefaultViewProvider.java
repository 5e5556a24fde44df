package com.tencent.ysdk.shell;

import android.content.Context;

/**
 * ROM without a vendor notch API: reports no notch, so the platform cutout rule decides.
 */
public class DefaultViewProvider implements ViewFactory {
    @Override
    public NotchInfo create(Context context) {
        return new NotchInfo();
    }
}
