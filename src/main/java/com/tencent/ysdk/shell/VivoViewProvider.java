/*
 * Reports whether a Vivo device has a screen notch and builds its rectangle, for the base class's
 * cutout handling.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.Method;

/**
 * Vivo ROMs answer FtFeature.isFeatureSupport(0x20) for a notch, whose size is fixed at
 * 100 x 27 dp.
 */
public class VivoViewProvider extends CutoutInfoProviderBase {
    @Override
    protected Rect getNotchRect(Context context) {
        // Both sizes go through dp2px, so the notch in pixels grows with screen density, and
        // calcNotchRect places a box of that size.
        return calcNotchRect(context, DensityUtil.dp2px(context, 100), DensityUtil.dp2px(context, 27));
    }

    @Override
    protected boolean hasNotch(Context context) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, java.lang.reflect.InvocationTargetException {
        // The class is loaded by name through the context's class loader; where it does not exist,
        // ClassNotFoundException reaches the caller, as the throws clause declares.
        Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
        Method support = feature.getMethod("isFeatureSupport", int.class);
        // The method is static, so the receiver passed to invoke is ignored, and the Object it
        // returns is unboxed to a boolean.
        return (Boolean) support.invoke(feature, 0x20);
    }
}
