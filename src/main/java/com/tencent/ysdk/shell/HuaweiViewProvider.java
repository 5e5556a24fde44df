/*
 * Reads the screen notch on Huawei ROMs by loading the ROM's notch utility class through the app's
 * class loader and calling its static methods by reflection. A missing class or method is thrown
 * to the caller as one of the declared checked exceptions.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.Method;

/**
 * Huawei ROMs report the notch through HwNotchSizeUtil: hasNotchInScreen() and getNotchSize()
 * ({width, height}).
 */
public class HuaweiViewProvider extends CutoutInfoProviderBase {
    private static final String UTIL = "com.huawei.android.util.HwNotchSizeUtil";

    @Override
    protected Rect getNotchRect(Context context) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, java.lang.reflect.InvocationTargetException {
        Class<?> util = context.getClassLoader().loadClass(UTIL);
        Method get = util.getMethod("getNotchSize");
        // The Class object is passed as receiver, which a static method ignores; index 0 of the
        // returned array is taken as the width and index 1 as the height for calcNotchRect.
        int[] size = (int[]) get.invoke(util);
        return calcNotchRect(context, size[0], size[1]);
    }

    @Override
    protected boolean hasNotch(Context context) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, java.lang.reflect.InvocationTargetException {
        Class<?> util = context.getClassLoader().loadClass(UTIL);
        Method has = util.getMethod("hasNotchInScreen");
        // The reflected result comes back boxed and is unboxed to the boolean return.
        return (Boolean) has.invoke(util);
    }
}
