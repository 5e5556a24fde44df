package com.tencent.ysdk.shell;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * A notch rule: moves a location clear of the cutout and reports the usable bounds.
 */
public interface IconViewInterceptor {
    boolean intercept(View target, Point location, boolean isLittleIcon);

    Rect getBounds();
}
