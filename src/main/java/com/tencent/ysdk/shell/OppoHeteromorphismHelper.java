/*
 * Supplies cutout information for devices that declare a vendor screen-shape feature. hasNotch
 * checks that package-manager feature. getNotchRect reads a vendor system property through
 * reflection on android.os.SystemProperties and turns it into a Rect laid out for the current
 * orientation. An empty property yields null.
 */
package com.tencent.ysdk.shell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OppoHeteromorphismHelper extends CutoutInfoProviderBase {

    private static String readHeteromorphismProperty() throws ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {

        @SuppressLint("PrivateApi")
        Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
        Method get = SystemProperties.getMethod("get", String.class);
        // Reflection is used because SystemProperties is not public API. Each reflective failure
        // propagates as one of the declared checked exceptions.
        Object invoke = get.invoke(SystemProperties.newInstance(), "ro.oppo.screen.heteromorphism");
        return (String) invoke;
    }

    @Override
    protected Rect getNotchRect(Context context) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        String property = readHeteromorphismProperty();
        if (!TextUtils.isEmpty(property)) {
            // 属性值由冒号分隔的两组逗号分隔数值组成
            String[] groups = property.split(":");

            // The parsing expects two colon-separated groups with at least two comma-separated
            // values each. Shorter input throws ArrayIndexOutOfBoundsException while indexing.
            String[] screenParams = groups[0].split(",");
            String[] cutoutParams = groups[1].split(",");

            Rect safeAreaRect = new Rect();

            //当前横竖屏
            int screenOrientation = DisplayUtils.getOrientation(context);
            switch (screenOrientation) {
                // Portrait reverses the order of each pair compared with landscape. For example,
                // 10,20:30,40 gives left 20, top 10, right 40, bottom 30 in portrait, and left 10,
                // top 20, right 30, bottom 40 in landscape.
                case Configuration.ORIENTATION_PORTRAIT:
                    safeAreaRect.left = ErrorMessages.parseIntOrDefault(screenParams[1], 0);
                    safeAreaRect.top = ErrorMessages.parseIntOrDefault(screenParams[0], 0);
                    safeAreaRect.right = ErrorMessages.parseIntOrDefault(cutoutParams[1], 0);
                    safeAreaRect.bottom = ErrorMessages.parseIntOrDefault(cutoutParams[0], 0);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    safeAreaRect.left = ErrorMessages.parseIntOrDefault(screenParams[0], 0);
                    safeAreaRect.top = ErrorMessages.parseIntOrDefault(screenParams[1], 0);
                    safeAreaRect.right = ErrorMessages.parseIntOrDefault(cutoutParams[0], 0);
                    safeAreaRect.bottom = ErrorMessages.parseIntOrDefault(cutoutParams[1], 0);
                    break;
                // Any other orientation returns a Rect with all four edges at 0, not null.
                default:
                    break;
            }
            return safeAreaRect;
        }
        return null;
    }

    @Override
    protected boolean hasNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


}
