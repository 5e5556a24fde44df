/*
 * Computes and caches notch information for the screen. create asks the subclass whether a notch
 * exists and, if it does, for its rect, then wraps the result in a NotchInfo kept in notchInfo.
 * Subclasses supply hasNotch and getNotchRect, whose signatures declare reflection exceptions, and
 * can build the rect from a notch size with calcNotchRect.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.InvocationTargetException;

public abstract class CutoutInfoProviderBase
        implements ViewFactory
{
    protected NotchInfo notchInfo;

    /**
     * 首次调用时计算刘海信息并缓存，出错时返回空的刘海信息
     */
    @Override
    public NotchInfo create(Context context)
    {
        // The cached value is returned even when it came from a caught exception, so a failed
        // first detection is never retried on this instance.
        if (notchInfo != null)
        {
            return notchInfo;
        }
        try
        {
            boolean notch = hasNotch(context);
            if (!notch)
            {
                notchInfo = new NotchInfo();
            }
            else
            {
                Rect notchRect = getNotchRect(context);
                notchInfo = new NotchInfo(notchRect);
            }
        }
        catch (Exception e)
        {
            Logger2.logException("AbstractCommonNotch", e);
            notchInfo = new NotchInfo();
        }
        return notchInfo;
    }

    protected abstract Rect getNotchRect(Context context)
            throws
            ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException;

    protected abstract boolean hasNotch(Context context)
            throws
            ClassNotFoundException,
            IllegalAccessException,
            NoSuchFieldException,
            NoSuchMethodException,
            InvocationTargetException;

    /**
     * Centres the notch along the top edge in portrait and along the left edge in landscape; e.g.
     * portrait width 1080 with a 200x80 notch gives left 440, right 640, bottom 80. Any other
     * orientation value returns an empty Rect.
     */
    protected Rect calcNotchRect(Context context, int notchWidth, int notchHeight)
    {
        int orientation = DisplayUtils.getOrientation(context);
        int screenWidth = DensityUtil.getScreenWidth(context);
        int screenHeight = DensityUtil.getScreenHeight(context);
        Rect rect = new Rect();
        if (orientation == 1)
        {
            //竖屏
            rect.left = (screenWidth - notchWidth) / 2;
            rect.top = 0;
            rect.right = rect.left + notchWidth;
            rect.bottom = notchHeight;
        }
        else if (orientation == 2)
        {
            //横屏
            rect.left = 0;
            rect.top = (screenHeight - notchHeight) / 2;
            rect.right = notchWidth;
            rect.bottom = rect.top + notchHeight;
        }
        return rect;
    }
}
